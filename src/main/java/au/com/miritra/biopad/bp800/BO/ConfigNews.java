/*
 * News item with id, a java.util.Date, headline, summary and details text.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.Date;

public class ConfigNews {
    public int NewsID;
    public Date Date;
    public String Headline;
    public String Summary;
    public String Details;

    public ConfigNews() {
    }
}
