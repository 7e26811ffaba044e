/*
 * Carries the Gson-mapped leave section of the configuration as sixteen string fields, each with a
 * plain getter and setter and no defaults, parsing or validation. Flags that read like yes/no
 * switches are stored as text, so callers compare strings rather than booleans, and a key missing
 * from the JSON leaves its field null.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigLeave {

    /**
     * Gson's string adapter also accepts a JSON boolean or number here and stores its text, so
     * true arrives as "true" and 1 as "1"; a JSON object under the key fails with a
     * JsonSyntaxException.
     */
    @SerializedName("autoPendingSet")
    @Expose
    private String autoPendingSet;
    @SerializedName("quickHost")
    @Expose
    private String quickHost;
    /**
     * Calling equals on a literal, not on this getter's result, avoids a NullPointerException when
     * the key is absent, since the field is then null.
     */
    @SerializedName("showRecurring")
    @Expose
    private String showRecurring;
    @SerializedName("quickHostBoarders")
    @Expose
    private String quickHostBoarders;
    @SerializedName("forceAddress")
    @Expose
    private String forceAddress;
    @SerializedName("forceHostNotifications")
    @Expose
    private String forceHostNotifications;
    @SerializedName("showAdHocHost")
    @Expose
    private String showAdHocHost;
    @SerializedName("showNHNHost")
    @Expose
    private String showNHNHost;
    @SerializedName("flexiLT")
    @Expose
    private String flexiLT;
    @SerializedName("flexiLTT")
    @Expose
    private String flexiLTT;
    @SerializedName("flexiRTT")
    @Expose
    private String flexiRTT;
    /**
     * Stored as raw text; this class does no substitution or formatting on it.
     */
    @SerializedName("lateSMSTemplate")
    @Expose
    private String lateSMSTemplate;
    /**
     * This key and returnFromLeaveRequiresStaffPIN are read independently; setting one never
     * changes the other.
     */
    @SerializedName("leaveRequiresStaffPIN")
    @Expose
    private String leaveRequiresStaffPIN;
    @SerializedName("returnFromLeaveRequiresStaffPIN")
    @Expose
    private String returnFromLeaveRequiresStaffPIN;
    @SerializedName("allowBoardersToSISOToLeave")
    @Expose
    private String allowBoardersToSISOToLeave;
    /**
     * Holds a path string only; nothing here checks that it exists or opens it.
     */
    @SerializedName("termsAndConditionsPath")
    @Expose
    private String termsAndConditionsPath;

    public String getAutoPendingSet() {
        return autoPendingSet;
    }

    public void setAutoPendingSet(String autoPendingSet) {
        this.autoPendingSet = autoPendingSet;
    }

    public String getQuickHost() {
        return quickHost;
    }

    public void setQuickHost(String quickHost) {
        this.quickHost = quickHost;
    }

    public String getShowRecurring() {
        return showRecurring;
    }

    public void setShowRecurring(String showRecurring) {
        this.showRecurring = showRecurring;
    }

    public String getQuickHostBoarders() {
        return quickHostBoarders;
    }

    public void setQuickHostBoarders(String quickHostBoarders) {
        this.quickHostBoarders = quickHostBoarders;
    }

    public String getForceAddress() {
        return forceAddress;
    }

    public void setForceAddress(String forceAddress) {
        this.forceAddress = forceAddress;
    }

    public String getForceHostNotifications() {
        return forceHostNotifications;
    }

    public void setForceHostNotifications(String forceHostNotifications) {
        this.forceHostNotifications = forceHostNotifications;
    }

    public String getShowAdHocHost() {
        return showAdHocHost;
    }

    public void setShowAdHocHost(String showAdHocHost) {
        this.showAdHocHost = showAdHocHost;
    }

    public String getShowNHNHost() {
        return showNHNHost;
    }

    public void setShowNHNHost(String showNHNHost) {
        this.showNHNHost = showNHNHost;
    }

    public String getFlexiLT() {
        return flexiLT;
    }

    public void setFlexiLT(String flexiLT) {
        this.flexiLT = flexiLT;
    }

    public String getFlexiLTT() {
        return flexiLTT;
    }

    public void setFlexiLTT(String flexiLTT) {
        this.flexiLTT = flexiLTT;
    }

    public String getFlexiRTT() {
        return flexiRTT;
    }

    public void setFlexiRTT(String flexiRTT) {
        this.flexiRTT = flexiRTT;
    }

    public String getLateSMSTemplate() {
        return lateSMSTemplate;
    }

    public void setLateSMSTemplate(String lateSMSTemplate) {
        this.lateSMSTemplate = lateSMSTemplate;
    }

    public String getLeaveRequiresStaffPIN() {
        return leaveRequiresStaffPIN;
    }

    public void setLeaveRequiresStaffPIN(String leaveRequiresStaffPIN) {
        this.leaveRequiresStaffPIN = leaveRequiresStaffPIN;
    }

    public String getReturnFromLeaveRequiresStaffPIN() {
        return returnFromLeaveRequiresStaffPIN;
    }

    public void setReturnFromLeaveRequiresStaffPIN(String returnFromLeaveRequiresStaffPIN) {
        this.returnFromLeaveRequiresStaffPIN = returnFromLeaveRequiresStaffPIN;
    }

    public String getAllowBoardersToSISOToLeave() {
        return allowBoardersToSISOToLeave;
    }

    public void setAllowBoardersToSISOToLeave(String allowBoardersToSISOToLeave) {
        this.allowBoardersToSISOToLeave = allowBoardersToSISOToLeave;
    }

    public String getTermsAndConditionsPath() {
        return termsAndConditionsPath;
    }

    /**
     * Setters assign without checks, so a null passed in replaces any value Gson read.
     */
    public void setTermsAndConditionsPath(String termsAndConditionsPath) {
        this.termsAndConditionsPath = termsAndConditionsPath;
    }

}
