/*
 * Carries one settings block with notes, a warning email, a label, an enabled value, an "exp"
 * string and a nested "json" object, filled by Gson from those keys.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Disp {

    @SerializedName("dispNotes")
    @Expose
    private String dispNotes;
    @SerializedName("dispWarningEmail")
    @Expose
    private String dispWarningEmail;
    @SerializedName("l")
    @Expose
    private String label;
    /**
     * This is a boxed Integer, so it is null when "en" is absent. Unboxing it into an int without
     * a check would throw NullPointerException.
     */
    @SerializedName("en")
    @Expose
    private Integer enabled;
    @SerializedName("exp")
    @Expose
    private String exp;
    /**
     * Json declares no fields, so Gson reads the nested object but keeps none of its keys. Only
     * whether the object was present survives.
     */
    @SerializedName("json")
    @Expose
    private Json json;

    public String getDispNotes() {
        return dispNotes;
    }

    public void setDispNotes(String dispNotes) {
        this.dispNotes = dispNotes;
    }

    public String getDispWarningEmail() {
        return dispWarningEmail;
    }

    public void setDispWarningEmail(String dispWarningEmail) {
        this.dispWarningEmail = dispWarningEmail;
    }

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
