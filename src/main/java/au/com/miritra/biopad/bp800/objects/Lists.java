/*
 * Holds a label, an enabled value, an "exp" string and a nested "json" object under the keys "l",
 * "en", "exp" and "json". Disp, Events and Locker use the same shape.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lists {

    @SerializedName("l")
    @Expose
    private String label;
    @SerializedName("en")
    @Expose
    private Integer enabled;
    @SerializedName("exp")
    @Expose
    private String exp;
    /**
     * The nested object lands in the fieldless Json class, so its contents are not kept.
     */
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
