/*
 * Maps a JSON object with keys "r", "i" and "l" to roleID, typeID and label, with accessors named
 * after the fields rather than the keys.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactType {

    /**
     * Boxed Integer ids stay null when their key is absent, so compare them with equals, not ==.
     */
    @SerializedName("r")
    @Expose
    private Integer roleID;
    @SerializedName("i")
    @Expose
    private Integer typeID;
    @SerializedName("l")
    @Expose
    private String label;

    public Integer getTypeID() {
        return typeID;
    }

    public void setTypeID(Integer typeID) {
        this.typeID = typeID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getRoleID() {
        return roleID;
    }

    public void setRoleID(Integer roleID) {
        this.roleID = roleID;
    }

}
