/*
 * Location with PINs, colour, shortcode and an int OnCampus value; Coords, Leave and Restrictions
 * stay null until assigned, because nothing initialises them.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.ArrayList;

public class Location {
    public int LocID;
    public String Label;
    public String Colour;
    public String BoarderPIN;
    public String StaffPIN;
    public int OnCampus;
    public String Shortcode;
    public ArrayList<LocationCoord> Coords;
    public ArrayList<LocationLeave> Leave;
    public LocationRestriction Restrictions;
}
