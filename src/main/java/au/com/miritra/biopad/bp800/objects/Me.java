/*
 * Holds the me object of an Output, with each field filled by Gson from its short JSON key:
 * firstName from f, postcode from pc and lookups from lups. Nested arrays become lists of Groups,
 * Ident and Lookups, while assoc, med, notes and up keep untyped elements. Accessors are named
 * after the JSON keys rather than the fields, so getF returns firstName and getFb returns flags.
 * No method validates or converts a value; each getter returns exactly what Gson or the matching
 * setter stored.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Me
{
    /**
     * Integer fields such as cid, tid, uid, lid, house and year stay null when their key is absent
     * or null in the JSON. Comparing two of them needs equals(), not ==, and unboxing one needs a
     * null check first.
     */
    @SerializedName("cid")
    @Expose
    private Integer cid;
    @SerializedName("f")
    @Expose
    private String firstName;
    @SerializedName("l")
    @Expose
    private String lastName;
    @SerializedName("tid")
    @Expose
    private Integer tid;
    @SerializedName("a1")
    @Expose
    private String address1;
    @SerializedName("a2")
    @Expose
    private String address2;
    @SerializedName("su")
    @Expose
    private String suburb;
    @SerializedName("st")
    @Expose
    private String state;
    @SerializedName("pc")
    @Expose
    private String postcode;
    @SerializedName("cou")
    @Expose
    private String country;
    /**
     * The four phone strings (hp, wp, m and ph) are stored independently, so setting one never
     * changes another.
     */
    @SerializedName("hp")
    @Expose
    private String homePhone;
    @SerializedName("wp")
    @Expose
    private String workPhone;
    @SerializedName("m")
    @Expose
    private String mobile;
    @SerializedName("e")
    @Expose
    private String email;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Kept as the raw dob string; nothing here parses it or checks its format, so whatever text
     * the JSON carries comes back unchanged.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("uid")
    @Expose
    private Integer uid;
    @SerializedName("lid")
    @Expose
    private Integer lid;
    /**
     * Boolean rather than boolean, so del has three states: true, false and null when the key is
     * missing. A check written as if (getDel()) throws NullPointerException in the null case.
     */
    @SerializedName("del")
    @Expose
    private Boolean del;
    @SerializedName("ph")
    @Expose
    private String phone;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("sq")
    @Expose
    private String securityQuestion;
    @SerializedName("sa")
    @Expose
    private String securityAnswer;
    @SerializedName("gat")
    @Expose
    private String gat;
    @SerializedName("h")
    @Expose
    private Integer house;
    @SerializedName("y")
    @Expose
    private Integer year;
    /**
     * Read from key fb and exposed through getFb/setFb; kept as a String, with no parsing of its
     * content here.
     */
    @SerializedName("fb")
    @Expose
    private String flags;
    @SerializedName("pn")
    @Expose
    private String pn;
    @SerializedName("g")
    @Expose
    private Integer g;
    /**
     * Gson builds List<Object> elements from whatever JSON they hold: objects become maps, strings
     * stay strings and numbers become Double by default. An id sent as 5 therefore reads back as
     * 5.0 and must be cast before use; med, notes and up behave the same way.
     */
    @SerializedName("assoc")
    @Expose
    private List<Object> assoc = null;
    /**
     * Each list stays null, not empty, when its key is missing, so callers must null-check it
     * before iterating; grp, idt and lups hold Groups, Ident and Lookups elements.
     */
    @SerializedName("grp")
    @Expose
    private List<Groups> grp = null;
    @SerializedName("idt")
    @Expose
    private List<Ident> idt = null;
    @SerializedName("lups")
    @Expose
    private List<Lookups> lups = null;
    @SerializedName("rid")
    @Expose
    private Integer rid;
    @SerializedName("rm")
    @Expose
    private String rm;
    @SerializedName("extpk")
    @Expose
    private String extpk;
    @SerializedName("med")
    @Expose
    private List<Object> med = null;
    @SerializedName("notes")
    @Expose
    private List<Object> notes = null;
    @SerializedName("un")
    @Expose
    private String un;
    @SerializedName("r")
    @Expose
    private Integer r;
    @SerializedName("up")
    @Expose
    private List<Object> up = null;
    @SerializedName("cr")
    @Expose
    private String cr;
    /**
     * A plain String; nothing here checks it against any locale format.
     */
    @SerializedName("locale")
    @Expose
    private String locale;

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

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public String getA1() {
        return address1;
    }

    public void setA1(String address1) {
        this.address1 = address1;
    }

    public String getA2() {
        return address2;
    }

    public void setA2(String address2) {
        this.address2 = address2;
    }

    public String getSu() {
        return suburb;
    }

    public void setSu(String suburb) {
        this.suburb = suburb;
    }

    public String getSt() {
        return state;
    }

    public void setSt(String state) {
        this.state = state;
    }

    public String getPc() {
        return postcode;
    }

    public void setPc(String postcode) {
        this.postcode = postcode;
    }

    public String getCou() {
        return country;
    }

    public void setCou(String country) {
        this.country = country;
    }

    public String getHp() {
        return homePhone;
    }

    public void setHp(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWp() {
        return workPhone;
    }

    public void setWp(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getM() {
        return mobile;
    }

    public void setM(String mobile) {
        this.mobile = mobile;
    }

    public String getE() {
        return email;
    }

    public void setE(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public String getPh() {
        return phone;
    }

    public void setPh(String phone) {
        this.phone = phone;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSq() {
        return securityQuestion;
    }

    public void setSq(String securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    public String getSa() {
        return securityAnswer;
    }

    public void setSa(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public String getGat() {
        return gat;
    }

    public void setGat(String gat) {
        this.gat = gat;
    }

    public Integer getH() {
        return house;
    }

    public void setH(Integer house) {
        this.house = house;
    }

    public Integer getY() {
        return year;
    }

    public void setY(Integer year) {
        this.year = year;
    }

    public String getFb() {
        return flags;
    }

    public void setFb(String flags) {
        this.flags = flags;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public Integer getG() {
        return g;
    }

    public void setG(Integer g) {
        this.g = g;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * object's state.
     */
    public List<Object> getAssoc() {
        return assoc;
    }

    /**
     * Stores the given list reference without copying it, so later changes the caller makes to
     * that list show through getAssoc.
     */
    public void setAssoc(List<Object> assoc) {
        this.assoc = assoc;
    }

    public List<Groups> getGrp() {
        return grp;
    }

    public void setGrp(List<Groups> grp) {
        this.grp = grp;
    }

    public List<Ident> getIdt() {
        return idt;
    }

    public void setIdt(List<Ident> idt) {
        this.idt = idt;
    }

    public List<Lookups> getLups() {
        return lups;
    }

    public void setLups(List<Lookups> lups) {
        this.lups = lups;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public String getRm() {
        return rm;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public String getExtpk() {
        return extpk;
    }

    public void setExtpk(String extpk) {
        this.extpk = extpk;
    }

    public List<Object> getMed() {
        return med;
    }

    public void setMed(List<Object> med) {
        this.med = med;
    }

    public List<Object> getNotes() {
        return notes;
    }

    public void setNotes(List<Object> notes) {
        this.notes = notes;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public Integer getR() {
        return r;
    }

    public void setR(Integer r) {
        this.r = r;
    }

    public List<Object> getUp() {
        return up;
    }

    public void setUp(List<Object> up) {
        this.up = up;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
