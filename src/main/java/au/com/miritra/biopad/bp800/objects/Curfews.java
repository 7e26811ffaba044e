/*
 * Holds one named curfew schedule as read by Gson: an item id, a label, a minimum and a maximum
 * string for each weekday from Sunday to Saturday, and a deletion marker. Each field is bound to a
 * JSON key through @SerializedName, and @Expose keeps it in play when Gson is built to include
 * only exposed fields. The class does no parsing or checking, so the day strings keep whatever
 * text the source sent.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Curfews {

    /**
     * A primitive int, so a missing "i" key leaves it at 0 rather than null, and callers cannot
     * tell a real 0 from an absent id.
     */
    @SerializedName("i")
    @Expose
    private int itemID;
    @SerializedName("l")
    @Expose
    private String label;
    /**
     * The fourteen day fields come in Min/Max pairs under keys such as "sunMin" and "sunMax".
     * Nothing here checks that a Min is present when its Max is, or that either one is non-null.
     */
    @SerializedName("sunMin")
    @Expose
    private String sunMin;
    @SerializedName("sunMax")
    @Expose
    private String sunMax;
    @SerializedName("monMin")
    @Expose
    private String monMin;
    @SerializedName("monMax")
    @Expose
    private String monMax;
    @SerializedName("tueMin")
    @Expose
    private String tueMin;
    @SerializedName("tueMax")
    @Expose
    private String tueMax;
    @SerializedName("wedMin")
    @Expose
    private String wedMin;
    @SerializedName("wedMax")
    @Expose
    private String wedMax;
    @SerializedName("thuMin")
    @Expose
    private String thuMin;
    @SerializedName("thuMax")
    @Expose
    private String thuMax;
    @SerializedName("friMin")
    @Expose
    private String friMin;
    @SerializedName("friMax")
    @Expose
    private String friMax;
    @SerializedName("satMin")
    @Expose
    private String satMin;
    @SerializedName("satMax")
    @Expose
    private String satMax;
    /**
     * Also a primitive int, so an absent "isDel" key reads as 0.
     */
    @SerializedName("isDel")
    @Expose
    private int isDel;

    /**
     * The id and label accessors are named after the JSON keys "i" and "l", not after the fields,
     * so getI returns itemID and getL returns label.
     */
    public int getI() {
        return itemID;
    }

    public void setI(int itemID) {
        this.itemID = itemID;
    }

    public String getL() {
        return label;
    }

    public void setL(String label) {
        this.label = label;
    }

    public String getSunMin() {
        return sunMin;
    }

    public void setSunMin(String sunMin) {
        this.sunMin = sunMin;
    }

    public String getSunMax() {
        return sunMax;
    }

    public void setSunMax(String sunMax) {
        this.sunMax = sunMax;
    }

    public String getMonMin() {
        return monMin;
    }

    public void setMonMin(String monMin) {
        this.monMin = monMin;
    }

    public String getMonMax() {
        return monMax;
    }

    public void setMonMax(String monMax) {
        this.monMax = monMax;
    }

    public String getTueMin() {
        return tueMin;
    }

    public void setTueMin(String tueMin) {
        this.tueMin = tueMin;
    }

    public String getTueMax() {
        return tueMax;
    }

    public void setTueMax(String tueMax) {
        this.tueMax = tueMax;
    }

    public String getWedMin() {
        return wedMin;
    }

    public void setWedMin(String wedMin) {
        this.wedMin = wedMin;
    }

    public String getWedMax() {
        return wedMax;
    }

    public void setWedMax(String wedMax) {
        this.wedMax = wedMax;
    }

    public String getThuMin() {
        return thuMin;
    }

    public void setThuMin(String thuMin) {
        this.thuMin = thuMin;
    }

    public String getThuMax() {
        return thuMax;
    }

    public void setThuMax(String thuMax) {
        this.thuMax = thuMax;
    }

    public String getFriMin() {
        return friMin;
    }

    public void setFriMin(String friMin) {
        this.friMin = friMin;
    }

    public String getFriMax() {
        return friMax;
    }

    public void setFriMax(String friMax) {
        this.friMax = friMax;
    }

    public String getSatMin() {
        return satMin;
    }

    public void setSatMin(String satMin) {
        this.satMin = satMin;
    }

    public String getSatMax() {
        return satMax;
    }

    public void setSatMax(String satMax) {
        this.satMax = satMax;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

}
