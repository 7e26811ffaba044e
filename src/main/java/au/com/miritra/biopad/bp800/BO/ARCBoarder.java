/*
 * Boarder record; the scan time is kept twice, as text in ScanTime and as a long in
 * ActualScanTime.
 */
package au.com.miritra.biopad.bp800.BO;

public class ARCBoarder {
    public int ContactID;
    public String Name;
    public String Photo;
    public int LocationId;
    public String ScanTime;
    public long ActualScanTime;

    public ARCBoarder() {
    }
}
