/*
 * Holds three values that Gson reads from keys m, cids and ctids: m as a String, cids as an
 * untyped Object and ctids as a list of untyped elements.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class P
{
    @SerializedName("m")
    @Expose
    private String m;
    /**
     * Typed Object, so cids may arrive as an array, a number or a map; a JSON number becomes a
     * Double by default.
     */
    @SerializedName("cids")
    @Expose
    private Object cids;
    @SerializedName("ctids")
    @Expose
    private List<Object> ctids = null;

    public List<Object> getCtids() {
        return ctids;
    }

    public void setCtids(List<Object> ctids) {
        this.ctids = ctids;
    }

    public Object getCids() {
        return cids;
    }

    public void setCids(Object cids) {
        this.cids = cids;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
