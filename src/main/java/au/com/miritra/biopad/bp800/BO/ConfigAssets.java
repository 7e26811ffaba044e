/*
 * Asset references held as strings, plus a list of background image strings that starts null.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.ArrayList;

public class ConfigAssets {
    public String SchoolEmblem;
    public String LoginBKG;
    public ArrayList<String> AppBackgroundImages;
    public ConfigAssets() {
    }
}
