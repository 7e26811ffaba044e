/*
 * Carries a Gson-mapped JSON object: label, enabled number, exp string and nested Json value, with
 * plain accessors and no logic.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Accommodation {

    @SerializedName("l")
    @Expose
    private String label;
    /**
     * Boxed Integer, so a missing "en" key leaves null rather than 0; unboxing the result of
     * getEn() without a check throws NullPointerException.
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
