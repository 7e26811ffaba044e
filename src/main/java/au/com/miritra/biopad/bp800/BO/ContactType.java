/*
 * Contact type with id, label and a RoleID.
 */
package au.com.miritra.biopad.bp800.BO;

public class ContactType {
    public int TypeID;
    public String Label;
    public int RoleID;
    public ContactType() {
    }
}
