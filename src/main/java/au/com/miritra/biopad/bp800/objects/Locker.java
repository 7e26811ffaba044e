/*
 * Holds a label, an enabled value, an "exp" string and a nested "json" object under the keys "l",
 * "en", "exp" and "json", matching Lists field for field.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Locker {

    @SerializedName("l")
    @Expose
    private String label;
    /**
     * This is a boxed Integer, so it is null when "en" is absent. Unbox it only after a null
     * check.
     */
    @SerializedName("en")
    @Expose
    private Integer enabled;
    @SerializedName("exp")
    @Expose
    private String exp;
    /**
     * The nested object goes into the fieldless Json class, so only its presence is kept.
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
