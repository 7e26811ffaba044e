/*
 * Holds a location name, a location id, a boarder count and a colour string, set and read through
 * plain accessors. Unlike the other classes here, it carries no Gson annotations.
 */
package au.com.miritra.biopad.bp800.objects;

public class LocationLegend {

    /**
     * The field name starts with a capital L. setLocationName assigns it without this., which
     * works because the parameter's lower-case name does not shadow the field.
     */
    private String LocationName;
    private Integer locationID;
    /**
     * These defaults apply on new LocationLegend(): boarder count 0 and colour "#000000", black in
     * #RRGGBB form.
     */
    private Integer boarderCount = 0;
    private String color = "#000000";


    public Integer getLocationID() {
        return locationID;
    }

    public void setLocationID(Integer locationID) {
        this.locationID = locationID;
    }

    public Integer getBoarderCount() {
        return boarderCount;
    }

    public void setBoarderCount(Integer boarderCount) {
        this.boarderCount = boarderCount;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
