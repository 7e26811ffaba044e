package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One identifier of a contact, from the "idt" list. The type is 1 for a card and 2 for a
 * fingerprint.
 */
public class Ident
{
    @SerializedName("i")
    @Expose
    private String i;
    @SerializedName("t")
    @Expose
    private Integer t;

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }
}
