/*
 * Holds one entry with a contact id, an integer type and a type location string, read from the
 * keys "c", "t" and "tl".
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdtFromDeltaCheck {

    /**
     * The contact id is a String here, while LeaveReq keeps its contact id as an Integer.
     */
    @SerializedName("c")
    @Expose
    private String contactID;
    @SerializedName("t")
    @Expose
    private Integer type;
    @SerializedName("tl")
    @Expose
    private String typeLocation;

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeLocation() {
        return typeLocation;
    }

    public void setTypeLocation(String typeLocation) {
        this.typeLocation = typeLocation;
    }

}
