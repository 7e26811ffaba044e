/*
 * Carries an events settings block with three string settings for parent and student external home
 * and a kiosk student pin. It also has the label, enabled, "exp" and "json" fields that Disp,
 * Lists and Locker carry under the same keys.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Events {

    @SerializedName("eventsParentExtHome")
    @Expose
    private String eventsParentExtHome;
    @SerializedName("eventsStudentExtHome")
    @Expose
    private String eventsStudentExtHome;
    /**
     * Held as a String exactly as sent, so any numeric or boolean meaning is left to callers to
     * parse.
     */
    @SerializedName("eventsKioskStudentPin")
    @Expose
    private String eventsKioskStudentPin;
    /**
     * Null when "en" is missing, because the type is the boxed Integer.
     */
    @SerializedName("en")
    @Expose
    private Integer enabled;
    @SerializedName("l")
    @Expose
    private String label;
    @SerializedName("exp")
    @Expose
    private String exp;
    /**
     * Only presence is kept, because the empty Json class gives Gson no fields to fill from the
     * nested object.
     */
    @SerializedName("json")
    @Expose
    private Json json;

    public String getEventsParentExtHome() {
        return eventsParentExtHome;
    }

    public void setEventsParentExtHome(String eventsParentExtHome) {
        this.eventsParentExtHome = eventsParentExtHome;
    }

    public String getEventsStudentExtHome() {
        return eventsStudentExtHome;
    }

    public void setEventsStudentExtHome(String eventsStudentExtHome) {
        this.eventsStudentExtHome = eventsStudentExtHome;
    }

    public String getEventsKioskStudentPin() {
        return eventsKioskStudentPin;
    }

    public void setEventsKioskStudentPin(String eventsKioskStudentPin) {
        this.eventsKioskStudentPin = eventsKioskStudentPin;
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
