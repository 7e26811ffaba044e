package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the "staff" list of Output, and the contact record that Boarder extends. Keys are
 * those of Me, but the accessors for pn, rm, fb, gat and idt are named getPreferedName, getRoom,
 * getFlags, getGated and getIdent.
 */
public class Staff
{
    @SerializedName("cid")
    @Expose
    private Integer cid;
    @SerializedName("f")
    @Expose
    private String firstName;
    @SerializedName("l")
    @Expose
    private String lastName;
    @SerializedName("pn")
    @Expose
    private String preferedName;
    @SerializedName("y")
    @Expose
    private Integer year;
    @SerializedName("h")
    @Expose
    private Integer house;
    @SerializedName("lid")
    @Expose
    private Integer lid;
    @SerializedName("rid")
    @Expose
    private Integer rid;
    /**
     * Starts empty rather than null because callers compare it with "" directly.
     */
    @SerializedName("rm")
    @Expose
    private String room = "";
    @SerializedName("e")
    @Expose
    private String email;
    /**
     * The photo file name, not a phone number.
     */
    @SerializedName("ph")
    @Expose
    private String photo;
    /**
     * Starts empty so the PIN lookups can lower-case it without a null check.
     */
    @SerializedName("pin")
    @Expose
    private String pin = "";
    /**
     * Comma-separated flag ids. Starts empty because callers split it without a null check.
     */
    @SerializedName("fb")
    @Expose
    private String flags = "";
    /**
     * "1", "0" or a JSON text with startDate and endDate.
     */
    @SerializedName("gat")
    @Expose
    private String gated;
    @SerializedName("del")
    @Expose
    private Boolean del;
    @SerializedName("grp")
    @Expose
    private List<Groups> grp = new ArrayList<>();
    /**
     * Starts as an empty list because callers iterate it and add to it without a null check. An
     * explicit JSON null still overwrites it.
     */
    @SerializedName("idt")
    @Expose
    private List<Ident> ident = new ArrayList<>();

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getF() {
        return firstName;
    }

    public void setF(String firstName) {
        this.firstName = firstName;
    }

    public String getL() {
        return lastName;
    }

    public void setL(String lastName) {
        this.lastName = lastName;
    }

    public String getPreferedName() {
        return preferedName;
    }

    public void setPreferedName(String preferedName) {
        this.preferedName = preferedName;
    }

    public Integer getY() {
        return year;
    }

    public void setY(Integer year) {
        this.year = year;
    }

    public Integer getH() {
        return house;
    }

    public void setH(Integer house) {
        this.house = house;
    }

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getE() {
        return email;
    }

    public void setE(String email) {
        this.email = email;
    }

    public String getPh() {
        return photo;
    }

    public void setPh(String photo) {
        this.photo = photo;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getGated() {
        return gated;
    }

    public void setGated(String gated) {
        this.gated = gated;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public List<Groups> getGrp() {
        return grp;
    }

    public void setGrp(List<Groups> grp) {
        this.grp = grp;
    }

    public List<Ident> getIdent() {
        return ident;
    }

    public void setIdent(List<Ident> ident) {
        this.ident = ident;
    }
}
