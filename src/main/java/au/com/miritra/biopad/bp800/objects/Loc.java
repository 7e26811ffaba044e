/*
 * Describes one location with an id, a label, a colour string and several integer values. It also
 * holds lists of "co" entries, LeaveLoc entries and curfews, a restrictions object, a status
 * string, a loosely typed queue, and deletion, visibility and flag values. Gson fills it from
 * short keys. The accessors are named after those keys, so getC returns colour, getS returns
 * status, getF returns flags and getLe returns leaveLocs.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Loc {

    @SerializedName("i")
    @Expose
    private Integer locID;
    @SerializedName("l")
    @Expose
    private String label;
    /**
     * oc, bp and sp are boxed Integers named after their keys, and each one is null when its key
     * is absent.
     */
    @SerializedName("oc")
    @Expose
    private Integer oc;
    @SerializedName("c")
    @Expose
    private String colour;
    @SerializedName("bp")
    @Expose
    private Integer bp;
    @SerializedName("sp")
    @Expose
    private Integer sp;
    /**
     * The list fields start as null and stay null when their key is missing, so callers must check
     * them before iterating.
     */
    @SerializedName("co")
    @Expose
    private List<Co> co = null;
    @SerializedName("le")
    @Expose
    private List<LeaveLoc> leaveLocs = null;
    @SerializedName("r")
    @Expose
    private Restrictions restrictions;
    @SerializedName("s")
    @Expose
    private String status;
    /**
     * queue is a List<Object>, so Gson gives its JSON objects as maps and its numbers as Double
     * values.
     */
    @SerializedName("q")
    @Expose
    private List<Object> queue = null;
    /**
     * isDel, vis and f are boxed here, unlike in Curfews, whose isDel is a primitive int that
     * defaults to 0.
     */
    @SerializedName("isDel")
    @Expose
    private Integer isDel;
    @SerializedName("vis")
    @Expose
    private Integer visible;
    /**
     * The element type is Curfew, which is a different class from Curfews.
     */
    @SerializedName("curfews")
    @Expose
    private List<Curfew> curfews = null;
    @SerializedName("f")
    @Expose
    private Integer flags;

    public Integer getLocID() {
        return locID;
    }

    public void setLocID(Integer locID) {
        this.locID = locID;
    }

    public String getL() {
        return label;
    }

    public void setL(String label) {
        this.label = label;
    }

    public Integer getOc() {
        return oc;
    }

    public void setOc(Integer oc) {
        this.oc = oc;
    }

    public String getC() {
        return colour;
    }

    public void setC(String colour) {
        this.colour = colour;
    }

    public Integer getBp() {
        return bp;
    }

    public void setBp(Integer bp) {
        this.bp = bp;
    }

    public Integer getSp() {
        return sp;
    }

    public void setSp(Integer sp) {
        this.sp = sp;
    }

    public List<Co> getCo() {
        return co;
    }

    public void setCo(List<Co> co) {
        this.co = co;
    }

    public List<LeaveLoc> getLe() {
        return leaveLocs;
    }

    public void setLe(List<LeaveLoc> leaveLocs) {
        this.leaveLocs = leaveLocs;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    public String getS() {
        return status;
    }

    public void setS(String status) {
        this.status = status;
    }

    public List<Object> getQ() {
        return queue;
    }

    public void setQ(List<Object> queue) {
        this.queue = queue;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Integer getVis() {
        return visible;
    }

    public void setVis(Integer visible) {
        this.visible = visible;
    }

    public List<Curfew> getCurfews() {
        return curfews;
    }

    public void setCurfews(List<Curfew> curfews) {
        this.curfews = curfews;
    }

    public Integer getF() {
        return flags;
    }

    public void setF(Integer flags) {
        this.flags = flags;
    }

}
