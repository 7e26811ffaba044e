/*
 * Group with id, label, type id and type label.
 */
package au.com.miritra.biopad.bp800.BO;

public class Group {
    public int GroupID;
    public String Label;
    public int TypeID;
    public String TypeLabel;
    public Group() {}
}
