/*
 * Gson-mapped JSON object holding an index, label, atid number, a nested At object and a nested P
 * value, with plain accessors.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class C {

    /**
     * Integer fields are boxed, so absent "i" or "atid" keys stay null; accessors such as getI
     * follow the JSON keys rather than the field names.
     */
    @SerializedName("i")
    @Expose
    private Integer index;
    @SerializedName("l")
    @Expose
    private String label;
    @SerializedName("atid")
    @Expose
    private Integer atid;
    @SerializedName("at")
    @Expose
    private At at;
    @SerializedName("p")
    @Expose
    private P p;

    public Integer getI() {
        return index;
    }

    public void setI(Integer index) {
        this.index = index;
    }

    public String getL() {
        return label;
    }

    public void setL(String label) {
        this.label = label;
    }

    public Integer getAtid() {
        return atid;
    }

    public void setAtid(Integer atid) {
        this.atid = atid;
    }

    public At getAt() {
        return at;
    }

    public void setAt(At at) {
        this.at = at;
    }

    public P getP() {
        return p;
    }

    public void setP(P p) {
        this.p = p;
    }

}
