/*
 * Site-wide settings bundle: identity and key strings, location ids, a set of int switches such as
 * HeadlessKiosk and OAuthGoogle, and time, date and timezone formats as raw strings that nothing
 * here parses or checks.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigREACH {
    public String SchoolName;
    public String PortalKey;
    public String ProjectId;
    public String StaffBoarderOverridePIN;
    public int CampusLocLocation;
    public int LeaveLocLocation;
    public int GatedShownInStaffKiosk;
    public int GatedShownInKioskOnly;
    public int BoarderCanSeeOnCampus;
    public int BoarderCanSeeOffCampus;
    public int ExtUpdateDetails;
    public int ExtUpdateHosts;
    public int SISOWindow;
    public int OAuthGoogle;
    public int KVNameLayout;
    public int HeadlessKiosk;
    public String HeadlessBiopad;
    public String ACRO;
    public String TimeFormat;
    public String DateFormat;
    public String Timezone;

    public ConfigREACH() {
    }
}
