/*
 * Per-location leave rule: type id, minutes, two transport ids and YearLUP.
 */
package au.com.miritra.biopad.bp800.BO;

public class LocationLeave {
    public int TypeID;
    public int Minutes;
    public int LTransID;
    public int RTransID;
    public int YearLUP;

}
