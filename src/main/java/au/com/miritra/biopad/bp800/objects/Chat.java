/*
 * Gson-mapped JSON object with a label, enabled number, exp string and nested Json value, carried
 * through accessors named after the JSON keys.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chat {

    @SerializedName("l")
    @Expose
    private String label;
    /**
     * Integer, not int, so an absent "en" key yields null; compare with equals or null-check
     * before unboxing.
     */
    @SerializedName("en")
    @Expose
    private Integer enabled;
    @SerializedName("exp")
    @Expose
    private String exp;
    @SerializedName("json")
    @Expose
    private Json json;

    public String getL() {
        return label;
    }

    public void setL(String label) {
        this.label = label;
    }

    public Integer getEn() {
        return enabled;
    }

    public void setEn(Integer enabled) {
        this.enabled = enabled;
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
