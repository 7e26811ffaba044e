/*
 * One map point with Lng and Lat as strings, plus an item id and an int Ordinal.
 */
package au.com.miritra.biopad.bp800.BO;

public class LocationCoord {
    public int ItemID;
    public String Lng;
    public String Lat;
    public int Ordinal;

}
