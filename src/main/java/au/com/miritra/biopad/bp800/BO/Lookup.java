/*
 * Lookup item with ids, type label, label and shortcode.
 */
package au.com.miritra.biopad.bp800.BO;

public class Lookup {
    public int ItemID;
    public int TypeID;
    public String TypeLabel;
    public String Label;
    public String Shortcode;
}
