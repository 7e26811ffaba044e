/*
 * Links a source contact to a destination contact with an association type id, a label and an int
 * Notify value.
 */
package au.com.miritra.biopad.bp800.BO;

public class Association {
    public int SRCContactID;
    public int DSTContactID;
    public int AssocTypeID;
    public String AssocTypeLabel;
    public int Notify;

    public Association() {
    }
}
