/*
 * Pairs a fingerprint template string with two integer ids and a user string, read from the short
 * JSON keys "i", "cid", "td" and "u".
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fingerprint {

    @SerializedName("i")
    @Expose
    private Integer bioneID;
    @SerializedName("cid")
    @Expose
    private Integer cid;
    @SerializedName("td")
    @Expose
    private String template;
    @SerializedName("u")
    @Expose
    private String user;

    /**
     * This is the only constructor and it takes all four values. Because there is no no-argument
     * constructor, Gson builds instances without calling it, so deserialized fields come only from
     * the JSON.
     */
    public Fingerprint(int bioneID, int cid, String template, String user) {
        this.bioneID = bioneID;
        this.cid = cid;
        this.template = template;
        this.user = user;
    }

    public Integer getbioneID() {
        return bioneID;
    }

    public void setbioneID(Integer bioneID) {
        this.bioneID = bioneID;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getTd() {
        return template;
    }

    public void setTd(String template) {
        this.template = template;
    }

    public String getU() {
        return user;
    }

    public void setU(String user) {
        this.user = user;
    }

}
