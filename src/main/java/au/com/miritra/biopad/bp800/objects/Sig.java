package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is typed Object, so Gson builds whatever shape the JSON holds. Objects become
 * LinkedTreeMap, arrays become ArrayList, and numbers become Double, e.g. 5 reads back as 5.0.
 * Callers must check the runtime type before casting. A JSON null or a missing key gives null.
 */
public class Sig {
    @SerializedName("leaveFrom")
    @Expose
    private Object leaveFrom;
    @SerializedName("leaveTo")
    @Expose
    private Object leaveTo;
    @SerializedName("onCampus")
    @Expose
    private Object onCampus;
    @SerializedName("offCampus")
    @Expose
    private Object offCampus;
    @SerializedName("capKiosk")
    @Expose
    private Object capKiosk;
    @SerializedName("capStaff")
    @Expose
    private Object capStaff;

    /**
     * @return The leaveFrom
     */
    public Object getLeaveFrom() {
        return leaveFrom;
    }

    /**
     * @param leaveFrom The leaveFrom
     */
    public void setLeaveFrom(Object leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    /**
     * @return The leaveTo
     */
    public Object getLeaveTo() {
        return leaveTo;
    }

    /**
     * @param leaveTo The leaveTo
     */
    public void setLeaveTo(Object leaveTo) {
        this.leaveTo = leaveTo;
    }

    /**
     * @return The onCampus
     */
    public Object getOnCampus() {
        return onCampus;
    }

    /**
     * @param onCampus The onCampus
     */
    public void setOnCampus(Object onCampus) {
        this.onCampus = onCampus;
    }

    /**
     * @return The offCampus
     */
    public Object getOffCampus() {
        return offCampus;
    }

    /**
     * @param offCampus The offCampus
     */
    public void setOffCampus(Object offCampus) {
        this.offCampus = offCampus;
    }

    /**
     * @return The capKiosk
     */
    public Object getCapKiosk() {
        return capKiosk;
    }

    /**
     * @param capKiosk The capKiosk
     */
    public void setCapKiosk(Object capKiosk) {
        this.capKiosk = capKiosk;
    }

    /**
     * @return The capStaff
     */
    public Object getCapStaff() {
        return capStaff;
    }

    /**
     * @param capStaff The capStaff
     */
    public void setCapStaff(Object capStaff) {
        this.capStaff = capStaff;
    }

}
