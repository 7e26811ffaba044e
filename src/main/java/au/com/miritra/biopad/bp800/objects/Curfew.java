/*
 * Maps a Gson JSON object holding lid, y and one item id for each day of the week, Sunday through
 * Saturday, each with a plain getter and setter.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Curfew {

    @SerializedName("lid")
    @Expose
    private Integer lid;
    /**
     * Each day has its own field with no lookup by day, so a caller holding a day value must
     * branch to the matching getter; with java.time.DayOfWeek, SUNDAY maps to getSunItemID and
     * MONDAY to getMonItemID.
     */
    @SerializedName("sunItemID")
    @Expose
    private Integer sunItemID;
    /**
     * Any day's id is null when its key is absent, which is different from 0; test for null before
     * unboxing.
     */
    @SerializedName("monItemID")
    @Expose
    private Integer monItemID;
    @SerializedName("tueItemID")
    @Expose
    private Integer tueItemID;
    @SerializedName("wedItemID")
    @Expose
    private Integer wedItemID;
    @SerializedName("thuItemID")
    @Expose
    private Integer thuItemID;
    @SerializedName("friItemID")
    @Expose
    private Integer friItemID;
    @SerializedName("satItemID")
    @Expose
    private Integer satItemID;
    /**
     * Boxed like the day ids, so an absent "y" leaves null.
     */
    @SerializedName("y")
    @Expose
    private Integer y;

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public Integer getSunItemID() {
        return sunItemID;
    }

    public void setSunItemID(Integer sunItemID) {
        this.sunItemID = sunItemID;
    }

    public Integer getMonItemID() {
        return monItemID;
    }

    public void setMonItemID(Integer monItemID) {
        this.monItemID = monItemID;
    }

    public Integer getTueItemID() {
        return tueItemID;
    }

    public void setTueItemID(Integer tueItemID) {
        this.tueItemID = tueItemID;
    }

    public Integer getWedItemID() {
        return wedItemID;
    }

    public void setWedItemID(Integer wedItemID) {
        this.wedItemID = wedItemID;
    }

    public Integer getThuItemID() {
        return thuItemID;
    }

    public void setThuItemID(Integer thuItemID) {
        this.thuItemID = thuItemID;
    }

    public Integer getFriItemID() {
        return friItemID;
    }

    public void setFriItemID(Integer friItemID) {
        this.friItemID = friItemID;
    }

    public Integer getSatItemID() {
        return satItemID;
    }

    public void setSatItemID(Integer satItemID) {
        this.satItemID = satItemID;
    }

    public Integer getY() {
        return y;
    }

    /**
     * Setters store the given Integer, including null, with no range check.
     */
    public void setY(Integer y) {
        this.y = y;
    }

}
