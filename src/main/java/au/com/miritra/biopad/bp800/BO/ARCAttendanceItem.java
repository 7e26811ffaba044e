/*
 * Plain data holder with three public mutable fields: cid, n and s.
 */
package au.com.miritra.biopad.bp800.BO;

public class ARCAttendanceItem {
    public int cid;
    public String n;
    public int s;

    public ARCAttendanceItem() {
    }
}
