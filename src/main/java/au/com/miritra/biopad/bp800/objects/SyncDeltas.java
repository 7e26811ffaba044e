/*
 * Maps one compact JSON record, keyed m, i, o, d and p, onto named fields through plain accessors.
 * These fields lack @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would skip
 * them.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.SerializedName;

public class SyncDeltas {
    @SerializedName("m")
    private String Module;

    /**
     * A primitive int, so a missing i key leaves 0 rather than null.
     */
    @SerializedName("i")
    private int ItemID;

    /**
     * Declared as Object, so Gson fills o and p with its generic tree: maps for objects, lists for
     * arrays, and Double for every number, so 5 becomes 5.0.
     */
    @SerializedName("o")
    private Object Object;

    @SerializedName("d")
    private String TheDate;

    @SerializedName("p")
    private Object Payload;

    public int getItemID() {
        return ItemID;
    }

    public Object getObject() {
        return Object;
    }

    public void setObject(Object object) {
        Object = object;
    }

    public void setItemID(int itemID) {
        ItemID = itemID;
    }

    public String getTheDate() {
        return TheDate;
    }

    public void setTheDate(String theDate) {
        TheDate = theDate;
    }

    public String getModule() {
        return Module;
    }

    public void setModule(String module) {
        Module = module;
    }

    public Object getPayload() {
        return Payload;
    }

    public void setPayload(Object payload) {
        Payload = payload;
    }
}
