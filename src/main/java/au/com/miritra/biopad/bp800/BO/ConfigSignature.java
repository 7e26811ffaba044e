/*
 * Six int signature settings, all zero until assigned because nothing initialises them.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigSignature {
    public int CapStaff;
    public int CapKiosk;
    public int OnCampus;
    public int OffCampus;
    public int LeaveFrom;
    public int LeaveTo;

    public ConfigSignature() {
    }
}
