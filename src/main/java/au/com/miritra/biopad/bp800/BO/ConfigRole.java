/*
 * Role with id, label and an int IsSystem value.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigRole {
    public int RoleID;
    public String Label;
    public int IsSystem;

    public ConfigRole() {
    }
}
