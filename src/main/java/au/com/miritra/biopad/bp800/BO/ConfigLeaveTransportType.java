/*
 * Transport option with id, int Direction, label and a Prop string.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigLeaveTransportType {
    public int TransID;
    public int Direction;
    public String Label;
    public String Prop;

    public ConfigLeaveTransportType() {
    }
}
