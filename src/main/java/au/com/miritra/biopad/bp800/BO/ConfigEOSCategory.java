/*
 * Category with id, label, help text, email and an int Ordinal.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigEOSCategory {
    public int CatID;
    public String Label;
    public String HelpText;
    public String Email;
    public int Ordinal;

    public ConfigEOSCategory() {
    }
}
