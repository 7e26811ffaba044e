package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One roll call category of the "rcc" config list. startTime is "HH:mm" and endTime "HH:mm:ss".
 */
public class RollCallCategory
{
    @SerializedName("i")
    @Expose
    private Integer itemID;
    @SerializedName("l")
    @Expose
    private String label;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    /**
     * Contact ids of the kiosks that run this roll call, as strings. Null when the key is missing.
     */
    @SerializedName("kioskCIDs")
    @Expose
    private List<String> kioskCIDs = null;

    public Integer getItemID() {
        return itemID;
    }

    public void setItemID(Integer itemID) {
        this.itemID = itemID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getkioskCIDs() {
        return kioskCIDs;
    }

    public void setkioskCIDs(List<String> kioskCIDs) {
        this.kioskCIDs = kioskCIDs;
    }
}
