/*
 * Schedule entry whose id, start time and end time are all strings, left unparsed.
 */
package au.com.miritra.biopad.bp800.BO;

public class ARCSchedule {
    public String rcatID;
    public String startTime;
    public String endTime;

    public ARCSchedule() {
    }
}
