/*
 * Leave settings where every value, including the PIN and SISO switches, is a String, so callers
 * must parse them.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigLeave {
    public String QuickHost;
    public String LeaveRequiresStaffPIN;
    public String ReturnFromLeaveRequiresStaffPIN;
    public String AllowBoardersToSISOToLeave;
    public String LateSMSTemplate;
    public String TermsAndConditionsPath;
    public String ShowAdHocHost;

    public ConfigLeave() {
    }
}
