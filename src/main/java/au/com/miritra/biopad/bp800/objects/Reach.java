/*
 * Holds one JSON settings object as flat fields laid out for Gson, each bound to the JSON key
 * named in its @SerializedName, with one getter and one setter per field and no logic between
 * them. All fields except emergencyLocID are Strings, so JSON booleans and numbers arrive as their
 * text and callers must parse them. Nothing here validates or defaults a value. A key missing from
 * the JSON leaves its field null, every getter may return null, and setters accept any value,
 * including null.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reach {
    /**
     * Kept as text rather than a boolean. Gson's String adapter turns a JSON true into "true", so
     * test it with something like Boolean.parseBoolean, which also gives false for null.
     */
    @SerializedName("wssEnabled")
    @Expose
    private String wssEnabled;
    /**
     * Free text with no fixed set of values enforced here, so any comparison against it must cope
     * with null and unexpected strings.
     */
    @SerializedName("syncType")
    @Expose
    private String syncType;
    /**
     * Binding goes by JSON key, not by field or accessor order; the headlessKiosk accessors sit
     * further down, after the timeFormat pair.
     */
    @SerializedName("headlessBiopad")
    @Expose
    private String headlessBiopad;
    @SerializedName("headlessKiosk")
    @Expose
    private String headlessKiosk;
    /**
     * A numeric JSON value is stored as its literal text, so 300 arrives as "300" and 1.5 as
     * "1.5". Callers must parse it before any arithmetic and handle NumberFormatException for
     * non-numeric text.
     */
    @SerializedName("idleLock")
    @Expose
    private String idleLock;
    /**
     * Stored as text in the same way as idleLock; the two values are independent here, and no
     * relation between them is checked.
     */
    @SerializedName("idleLogout")
    @Expose
    private String idleLogout;
    @SerializedName("sisoWindow")
    @Expose
    private String sisoWindow;
    @SerializedName("mobilePINWindow")
    @Expose
    private String mobilePINWindow;
    /**
     * Stored as plain text with no format check; an empty string and null are both possible and
     * are distinct values.
     */
    @SerializedName("forgotPasswordLink")
    @Expose
    private String forgotPasswordLink;
    /**
     * The only non-String field. Gson's Integer adapter accepts a JSON number or a quoted integer
     * such as "12", but a fractional value such as 1.5, or plain text, fails the whole parse with
     * a JsonSyntaxException. Because it is boxed, it stays null when the key is absent, so
     * unboxing it to int without a check throws NullPointerException.
     */
    @SerializedName("emergencyLocID")
    @Expose
    private Integer emergencyLocID;
    /**
     * A String even when the JSON sends a number, so 42 reads back as "42"; compare it with
     * equals, not numerically.
     */
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("regionID")
    @Expose
    private String regionID;
    @SerializedName("acro")
    @Expose
    private String acro;
    @SerializedName("portalKey")
    @Expose
    private String portalKey;
    @SerializedName("useGCS")
    @Expose
    private String useGCS;
    @SerializedName("schoolName")
    @Expose
    private String schoolName;
    @SerializedName("leaveLocLocation")
    @Expose
    private String leaveLocLocation;
    @SerializedName("campusLocLocation")
    @Expose
    private String campusLocLocation;
    @SerializedName("staffBoarderOverridePIN")
    @Expose
    private String staffBoarderOverridePIN;
    @SerializedName("boarderCanSeeOffCampus")
    @Expose
    private String boarderCanSeeOffCampus;
    @SerializedName("kvNameLayout")
    @Expose
    private String kvNameLayout;
    /**
     * Stored exactly as received. No check of its content happens here, so a bad value only
     * surfaces where a caller uses it.
     */
    @SerializedName("dateFormat")
    @Expose
    private String dateFormat;
    @SerializedName("boarderCanSeeOnCampus")
    @Expose
    private String boarderCanSeeOnCampus;
    @SerializedName("timeFormat")
    @Expose
    private String timeFormat;
    /**
     * Unchecked text like the format fields, so any conversion of it into another type happens,
     * and can fail, in the caller.
     */
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("defaultLocale")
    @Expose
    private String defaultLocale;
    @SerializedName("extUpdateDetails")
    @Expose
    private String extUpdateDetails;
    /**
     * Held as one string; any splitting or parsing of its contents is left to callers.
     */
    @SerializedName("extUpdateHosts")
    @Expose
    private String extUpdateHosts;
    @SerializedName("oauthGoogle")
    @Expose
    private String oauthGoogle;
    /**
     * Read separately from gatedShownInStaffKiosk below; nothing here relates the two values, so
     * each is set only by its own key.
     */
    @SerializedName("gatedShownInKioskOnly")
    @Expose
    private String gatedShownInKioskOnly;
    @SerializedName("gatedShownInStaffKiosk")
    @Expose
    private String gatedShownInStaffKiosk;

    /**
     * Returns the stored reference as is. String is immutable, so no caller can change this
     * object's state through the returned value.
     */
    public String getWssEnabled() {
        return wssEnabled;
    }

    /**
     * Assigns without any check. Null clears the value, and a default Gson leaves null fields out
     * when serializing, so the key disappears from the output rather than appearing as null.
     */
    public void setWssEnabled(String wssEnabled) {
        this.wssEnabled = wssEnabled;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    /**
     * @return The headlessBiopad
     */
    public String getHeadlessBiopad() {
        return headlessBiopad;
    }

    /**
     * @param headlessBiopad The headlessBiopad
     */
    public void setHeadlessBiopad(String headlessBiopad) {
        this.headlessBiopad = headlessBiopad;
    }

    /**
     * @return The idleLock
     */
    public String getIdleLock() {
        return idleLock;
    }

    /**
     * @param idleLock The idleLock
     */
    public void setIdleLock(String idleLock) {
        this.idleLock = idleLock;
    }

    /**
     * @return The idleLogout
     */
    public String getIdleLogout() {
        return idleLogout;
    }

    /**
     * @param idleLogout The idleLogout
     */
    public void setIdleLogout(String idleLogout) {
        this.idleLogout = idleLogout;
    }

    /**
     * @return The sisoWindow
     */
    public String getSisoWindow() {
        return sisoWindow;
    }

    /**
     * @param sisoWindow The sisoWindow
     */
    public void setSisoWindow(String sisoWindow) {
        this.sisoWindow = sisoWindow;
    }

    /**
     * @return The mobilePINWindow
     */
    public String getMobilePINWindow() {
        return mobilePINWindow;
    }

    /**
     * @param mobilePINWindow The mobilePINWindow
     */
    public void setMobilePINWindow(String mobilePINWindow) {
        this.mobilePINWindow = mobilePINWindow;
    }

    /**
     * @return The forgotPasswordLink
     */
    public String getForgotPasswordLink() {
        return forgotPasswordLink;
    }

    /**
     * @param forgotPasswordLink The forgotPasswordLink
     */
    public void setForgotPasswordLink(String forgotPasswordLink) {
        this.forgotPasswordLink = forgotPasswordLink;
    }

    /**
     * @return The emergencyLocID
     */
    public Integer getEmergencyLocID() {
        // Returns the boxed value, which is null when the JSON had no emergencyLocID key or held
        // JSON null for it.
        return emergencyLocID;
    }

    /**
     * @param emergencyLocID The emergencyLocID
     */
    public void setEmergencyLocID(Integer emergencyLocID) {
        // Accepts null, which a default Gson then leaves out of serialized output entirely.
        this.emergencyLocID = emergencyLocID;
    }

    /**
     * @return The projectId
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * @param projectId The projectId
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * @return The regionID
     */
    public String getRegionID() {
        return regionID;
    }

    /**
     * @param regionID The regionID
     */
    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    /**
     * @return The acro
     */
    public String getAcro() {
        return acro;
    }

    /**
     * @param acro The acro
     */
    public void setAcro(String acro) {
        this.acro = acro;
    }

    /**
     * @return The portalKey
     */
    public String getPortalKey() {
        return portalKey;
    }

    /**
     * @param portalKey The portalKey
     */
    public void setPortalKey(String portalKey) {
        this.portalKey = portalKey;
    }

    /**
     * @return The useGCS
     */
    public String getUseGCS() {
        return useGCS;
    }

    /**
     * @param useGCS The useGCS
     */
    public void setUseGCS(String useGCS) {
        this.useGCS = useGCS;
    }

    /**
     * @return The schoolName
     */
    public String getSchoolName() {
        return schoolName;
    }

    /**
     * @param schoolName The schoolName
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * @return The leaveLocLocation
     */
    public String getLeaveLocLocation() {
        return leaveLocLocation;
    }

    /**
     * @param leaveLocLocation The leaveLocLocation
     */
    public void setLeaveLocLocation(String leaveLocLocation) {
        this.leaveLocLocation = leaveLocLocation;
    }

    /**
     * @return The campusLocLocation
     */
    public String getCampusLocLocation() {
        return campusLocLocation;
    }

    /**
     * @param campusLocLocation The campusLocLocation
     */
    public void setCampusLocLocation(String campusLocLocation) {
        this.campusLocLocation = campusLocLocation;
    }

    /**
     * @return The staffBoarderOverridePIN
     */
    public String getStaffBoarderOverridePIN() {
        return staffBoarderOverridePIN;
    }

    /**
     * @param staffBoarderOverridePIN The staffBoarderOverridePIN
     */
    public void setStaffBoarderOverridePIN(String staffBoarderOverridePIN) {
        this.staffBoarderOverridePIN = staffBoarderOverridePIN;
    }

    /**
     * @return The boarderCanSeeOffCampus
     */
    public String getBoarderCanSeeOffCampus() {
        return boarderCanSeeOffCampus;
    }

    /**
     * @param boarderCanSeeOffCampus The boarderCanSeeOffCampus
     */
    public void setBoarderCanSeeOffCampus(String boarderCanSeeOffCampus) {
        this.boarderCanSeeOffCampus = boarderCanSeeOffCampus;
    }

    /**
     * @return The kvNameLayout
     */
    public String getKvNameLayout() {
        return kvNameLayout;
    }

    /**
     * @param kvNameLayout The kvNameLayout
     */
    public void setKvNameLayout(String kvNameLayout) {
        this.kvNameLayout = kvNameLayout;
    }

    /**
     * @return The dateFormat
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * @param dateFormat The dateFormat
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * @return The boarderCanSeeOnCampus
     */
    public String getBoarderCanSeeOnCampus() {
        return boarderCanSeeOnCampus;
    }

    /**
     * @param boarderCanSeeOnCampus The boarderCanSeeOnCampus
     */
    public void setBoarderCanSeeOnCampus(String boarderCanSeeOnCampus) {
        this.boarderCanSeeOnCampus = boarderCanSeeOnCampus;
    }

    /**
     * @return The timeFormat
     */
    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * @param timeFormat The timeFormat
     */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * @return The headlessKiosk
     */
    public String getHeadlessKiosk() {
        return headlessKiosk;
    }

    /**
     * @param headlessKiosk The headlessKiosk
     */
    public void setHeadlessKiosk(String headlessKiosk) {
        this.headlessKiosk = headlessKiosk;
    }

    /**
     * @return The timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @param timezone The timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * @return The defaultLocale
     */
    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * @param defaultLocale The defaultLocale
     */
    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    /**
     * @return The extUpdateDetails
     */
    public String getExtUpdateDetails() {
        return extUpdateDetails;
    }

    /**
     * @param extUpdateDetails The extUpdateDetails
     */
    public void setExtUpdateDetails(String extUpdateDetails) {
        this.extUpdateDetails = extUpdateDetails;
    }

    /**
     * @return The extUpdateHosts
     */
    public String getExtUpdateHosts() {
        return extUpdateHosts;
    }

    /**
     * @param extUpdateHosts The extUpdateHosts
     */
    public void setExtUpdateHosts(String extUpdateHosts) {
        this.extUpdateHosts = extUpdateHosts;
    }

    /**
     * @return The oauthGoogle
     */
    public String getOauthGoogle() {
        return oauthGoogle;
    }

    /**
     * @param oauthGoogle The oauthGoogle
     */
    public void setOauthGoogle(String oauthGoogle) {
        this.oauthGoogle = oauthGoogle;
    }

    /**
     * @return The gatedShownInKioskOnly
     */
    public String getGatedShownInKioskOnly() {
        return gatedShownInKioskOnly;
    }

    /**
     * @param gatedShownInKioskOnly The gatedShownInKioskOnly
     */
    public void setGatedShownInKioskOnly(String gatedShownInKioskOnly) {
        this.gatedShownInKioskOnly = gatedShownInKioskOnly;
    }

    /**
     * @return The gatedShownInStaffKiosk
     */
    public String getGatedShownInStaffKiosk() {
        return gatedShownInStaffKiosk;
    }

    /**
     * @param gatedShownInStaffKiosk The gatedShownInStaffKiosk
     */
    public void setGatedShownInStaffKiosk(String gatedShownInStaffKiosk) {
        this.gatedShownInStaffKiosk = gatedShownInStaffKiosk;
    }

}
