/*
 * Restriction sets held as lists of string ids; hasRestriction starts false and every list starts
 * null.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.ArrayList;

public class LocationRestriction {
    public boolean hasRestriction;
    public ArrayList<String> HouseIDs;
    public ArrayList<String> YearIDs;
    public ArrayList<String> GroupIDs;
    public ArrayList<String> FlagIDs;
}
