/*
 * Holds the section that Modules reads from its quotas key. It uses the same four keys as Magnus:
 * l, en, exp and json, with json parsed into a nested Json object.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quotas
{
    @SerializedName("l")
    @Expose
    private String l;
    /**
     * Integer rather than int, so a missing en key gives null, and unboxing getEn() without a
     * check throws NullPointerException.
     */
    @SerializedName("en")
    @Expose
    private Integer en;
    @SerializedName("exp")
    @Expose
    private String exp;
    @SerializedName("json")
    @Expose
    private Json json;

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public Integer getEn() {
        return en;
    }

    public void setEn(Integer en) {
        this.en = en;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public Json getJson() {
        return json;
    }

    public void setJson(Json json) {
        this.json = json;
    }
}
