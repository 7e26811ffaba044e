/*
 * Roll-call category with item id, label and an int IsSystem value.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigRollcallCategory {
    public int ItemID;
    public String Label;
    public int IsSystem;
    public ConfigRollcallCategory() {
    }
}
