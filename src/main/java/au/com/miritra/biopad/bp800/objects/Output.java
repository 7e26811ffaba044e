/*
 * Represents the top-level object that Gson builds from one JSON document: me becomes a Me and
 * config a Config. boarders, fingerprints, leave and staff become typed lists, and staffRoles
 * becomes a list of Integer. maxDeltaID starts at 0 through its initializer.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Output
{
    @SerializedName("me")
    @Expose
    private Me me;
    /**
     * List fields stay null when their key is absent, so code reading boarders, fingerprints,
     * leave, staff or staffRoles must null-check before iterating.
     */
    @SerializedName("boarders")
    @Expose
    private List<Boarder> boarders = null;
    @SerializedName("config")
    @Expose
    private Config config;
    @SerializedName("fingerprints")
    @Expose
    private List<Fingerprint> fingerprints = null;
    @SerializedName("leave")
    @Expose
    private List<LeaveReq> leave = null;
    @SerializedName("staff")
    @Expose
    private List<Staff> staff = null;
    @SerializedName("staffRoles")
    @Expose
    private List<Integer> staffRoles = null;
    /**
     * Stays 0 when the key is missing, because Gson runs the implicit no-argument constructor and
     * leaves absent fields alone. An explicit "maxDeltaID": null still overwrites it with null.
     */
    @SerializedName("maxDeltaID")
    @Expose
    private Integer maxDeltaID = 0;

    public List<Boarder> getBoarders() {
        return boarders;
    }

    public void setBoarders(List<Boarder> boarders) {
        this.boarders = boarders;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public List<Fingerprint> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<Fingerprint> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public List<LeaveReq> getLeave() {
        return leave;
    }

    public void setLeave(List<LeaveReq> leaveReq) {
        this.leave = leaveReq;
    }

    public List<Staff> getStaff() {
        return staff;
    }

    public void setStaff(List<Staff> staff) {
        this.staff = staff;
    }

    public List<Integer> getStaffRoles() {
        return staffRoles;
    }

    public void setStaffRoles(List<Integer> staffRoles) {
        this.staffRoles = staffRoles;
    }

    public Integer getMaxDeltaID() {
        return maxDeltaID;
    }

    public void setMaxDeltaID(Integer maxDeltaID) {
        this.maxDeltaID = maxDeltaID;
    }

    public Me getMe() {
        return me;
    }

    public void setMe(Me me) {
        this.me = me;
    }
}
