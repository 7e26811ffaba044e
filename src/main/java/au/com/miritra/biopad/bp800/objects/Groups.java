package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Accessors use getLabel/getGroupeID, unlike the getL style elsewhere. Only the "i" and "l" keys
 * matter to Gson.
 */
public class Groups {

    @SerializedName("i")
    @Expose
    private Integer groupeID;
    @SerializedName("l")
    @Expose
    private String label;

    public Integer getGroupeID() {
        return groupeID;
    }

    public void setGroupeID(Integer groupeID) {
        this.groupeID = groupeID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
