/*
 * Describes one leave type with an id, a label, two integer settings for notes and late meals,
 * five "p"-keyed strings and a "y" string, all read by Gson from short keys. The strings are
 * stored as sent, so any format they hold is for callers to parse.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveType {

    /**
     * typeID is read from "i" as a boxed Integer and is null when that key is absent.
     */
    @SerializedName("i")
    @Expose
    private Integer typeID;
    @SerializedName("l")
    @Expose
    private String label;
    /**
     * notesReq and lateMeal are boxed Integers, so each one is null, not 0, when its key is
     * missing.
     */
    @SerializedName("n")
    @Expose
    private Integer notesReq;
    @SerializedName("lm")
    @Expose
    private Integer lateMeal;
    /**
     * The five prop strings come from the keys "pg", "pa", "pr", "pc" and "pt". They are kept
     * unparsed and unchecked.
     */
    @SerializedName("pg")
    @Expose
    private String propGeneral;
    @SerializedName("pa")
    @Expose
    private String propActors;
    @SerializedName("pr")
    @Expose
    private String propRes;
    @SerializedName("pc")
    @Expose
    private String propCutOffs;
    @SerializedName("pt")
    @Expose
    private String propTransport;
    /**
     * The "y" key holds a String here, whereas LeaveLoc reads its own "y" key into an Integer.
     */
    @SerializedName("y")
    @Expose
    private String yearRes;

    public Integer getTypeID() {
        return typeID;
    }

    public void setTypeID(Integer typeID) {
        this.typeID = typeID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getNotesReq() {
        return notesReq;
    }

    public void setNotesReq(Integer notesReq) {
        this.notesReq = notesReq;
    }

    public Integer getLateMeal() {
        return lateMeal;
    }

    public void setLateMeal(Integer lateMeal) {
        this.lateMeal = lateMeal;
    }

    public String getPropGeneral() {
        return propGeneral;
    }

    public void setPropGeneral(String propGeneral) {
        this.propGeneral = propGeneral;
    }

    public String getPropActors() {
        return propActors;
    }

    public void setPropActors(String propActors) {
        this.propActors = propActors;
    }

    public String getPropRes() {
        return propRes;
    }

    public void setPropRes(String propRes) {
        this.propRes = propRes;
    }

    public String getPropCutOffs() {
        return propCutOffs;
    }

    public void setPropCutOffs(String propCutOffs) {
        this.propCutOffs = propCutOffs;
    }

    public String getPropTransport() {
        return propTransport;
    }

    public void setPropTransport(String propTransport) {
        this.propTransport = propTransport;
    }

    public String getYearRes() {
        return yearRes;
    }

    public void setYearRes(String yearRes) {
        this.yearRes = yearRes;
    }

}
