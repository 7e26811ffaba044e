/*
 * Leave type definition: id, label, int LateMeal and NotesReq values, and YearRes plus five Prop
 * strings, all kept unparsed.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigLeaveType {
    public int TypeID;
    public String Label;
    public int LateMeal;
    public int NotesReq;
    public String YearRes;
    public String PropCutOffs;
    public String PropTransport;
    public String PropActors;
    public String PropGeneral;
    public String PropRes;

    public ConfigLeaveType() {
    }
}
