/*
 * Describes one entry of a Loc's "le" list: the lTransID and rTransID ids, a year value, a type id
 * and a minute count, all read from single-letter keys.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveLoc {

    /**
     * Every field is a boxed Integer, so an absent key gives null. LeaveReq stores its own
     * lTransID and rTransID as int under "lt" and "rt", where an absent key gives 0.
     */
    @SerializedName("l")
    @Expose
    private Integer lTransID;
    @SerializedName("r")
    @Expose
    private Integer rTransID;
    @SerializedName("y")
    @Expose
    private Integer yearLUP;
    @SerializedName("t")
    @Expose
    private Integer typeID;
    @SerializedName("m")
    @Expose
    private Integer minutes;

    public Integer getYearLUP() {
        return yearLUP;
    }

    public void setYearLUP(Integer yearLUP) {
        this.yearLUP = yearLUP;
    }

    public Integer getTypeID() {
        return typeID;
    }

    public void setTypeID(Integer typeID) {
        this.typeID = typeID;
    }

    public Integer getlTransID() {
        return lTransID;
    }

    public void setlTransID(Integer lTransID) {
        this.lTransID = lTransID;
    }

    public Integer getrTransID() {
        return rTransID;
    }

    public void setrTransID(Integer rTransID) {
        this.rTransID = rTransID;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

}
