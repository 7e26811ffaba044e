/*
 * Describes one transport choice with an id, a label, an integer direction and a "p" string, read
 * from the keys "i", "l", "d" and "p".
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveTransportType {

    @SerializedName("i")
    @Expose
    private Integer transportID;
    @SerializedName("l")
    @Expose
    private String label;
    /**
     * This is boxed, so it is null when "d" is absent.
     */
    @SerializedName("d")
    @Expose
    private Integer direction;
    /**
     * prop is kept as the raw string sent, and any structure inside it is left for callers to
     * parse.
     */
    @SerializedName("p")
    @Expose
    private String prop;

    public Integer getTransportID() {
        return transportID;
    }

    public void setTransportID(Integer transportID) {
        this.transportID = transportID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

}
