/*
 * Holds one leave request with several parts. These are the contact it is for and the requesting
 * contact, a type, planned and actual leave and return dates, the lTransID and rTransID ids, a
 * host contact, a destination, notes and a state. Gson fills it from short keys. The class only
 * stores these values and checks nothing between them, such as whether a return date follows its
 * leave date.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveReq {

    /**
     * The request id is a String, not a number, so comparing two ids compares their text.
     */
    @SerializedName("r")
    @Expose
    private String requestID;
    /**
     * All four dates stay as the raw strings sent. Nothing here parses them or checks their
     * format, so parsing and ordering fall to callers.
     */
    @SerializedName("reqd")
    @Expose
    private String requestDate;
    /**
     * contactID, requestingContactID and typeID are boxed, so each one is null when its key is
     * absent.
     */
    @SerializedName("cid")
    @Expose
    private Integer contactID;
    @SerializedName("rcid")
    @Expose
    private Integer requestingContactID;
    @SerializedName("t")
    @Expose
    private Integer typeID;
    @SerializedName("ld")
    @Expose
    private String leaveDate;
    @SerializedName("rd")
    @Expose
    private String returnDate;
    @SerializedName("ald")
    @Expose
    private String actualLeaveDate;
    @SerializedName("ard")
    @Expose
    private String actualReturnDate;
    /**
     * lTransID, rTransID, hostContactID and stateID are primitive ints, so an absent key leaves 0.
     * Callers cannot tell a real 0 from a missing value.
     */
    @SerializedName("lt")
    @Expose
    private int lTransID;
    @SerializedName("rt")
    @Expose
    private int rTransID;
    @SerializedName("hcid")
    @Expose
    private int hostContactID;
    @SerializedName("d")
    @Expose
    private String destination;
    /**
     * Destination and notes are free strings with no length or null checks.
     */
    @SerializedName("n")
    @Expose
    private String notes;
    @SerializedName("s")
    @Expose
    private int stateID;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public Integer getContactID() {
        return contactID;
    }

    public void setContactID(Integer contactID) {
        this.contactID = contactID;
    }

    public Integer getRequestingContactID() {
        return requestingContactID;
    }

    public void setRequestingContactID(Integer requestingContactID) {
        this.requestingContactID = requestingContactID;
    }

    public Integer getTypeID() {
        return typeID;
    }

    public void setTypeID(Integer typeID) {
        this.typeID = typeID;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getActualLeaveDate() {
        return actualLeaveDate;
    }

    public void setActualLeaveDate(String actualLeaveDate) {
        this.actualLeaveDate = actualLeaveDate;
    }

    public String getActualReturnDate() {
        return actualReturnDate;
    }

    public void setActualReturnDate(String actualReturnDate) {
        this.actualReturnDate = actualReturnDate;
    }

    public int getlTransID() {
        return lTransID;
    }

    public void setlTransID(int lTransID) {
        this.lTransID = lTransID;
    }

    public int getrTransID() {
        return rTransID;
    }

    public void setrTransID(int rTransID) {
        this.rTransID = rTransID;
    }

    public int getHostContactID() {
        return hostContactID;
    }

    public void setHostContactID(int hostContactID) {
        this.hostContactID = hostContactID;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

}
