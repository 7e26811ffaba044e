/*
 * Incident type with id, label, int Cardinality and a point type id.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigIncidentType {
    public int TypeID;
    public String Label;
    public int Cardinality;
    public int PointTypeID;

    public ConfigIncidentType() {
    }
}
