/*
 * Leave request record with no explicit constructor. Every date, planned and actual, stays a
 * string, and RequestID is a String while the contact ids are ints.
 */
package au.com.miritra.biopad.bp800.BO;

public class LeaveReq {
    public String RequestID;
    public int ContactID;
    public int TypeID;
    public String LeaveDate;
    public String ReturnDate;
    public String ActualLeaveDate;
    public String ActualReturnDate;
    public String Destination;
    public int HostContactID;
    public int StateID;
    public int LTransID;
    public int RTransID;
    public String Notes;
    public int RequestingContactID;
    public String RequestDate;

}
