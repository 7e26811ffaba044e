/*
 * Maps one entry of the lups array that Me holds: Gson reads keys i, t, l, tl and s into an item
 * id, type id, label, type label and shortcode. The getters and setters pass values through
 * without checking or converting them.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lookups
{
    /**
     * Boxed Integer, so a missing or null i key leaves it null rather than 0, and unboxing it
     * without a check throws NullPointerException; typeID behaves the same way.
     */
    @SerializedName("i")
    @Expose
    private Integer itemID;
    @SerializedName("t")
    @Expose
    private Integer typeID;
    @SerializedName("l")
    @Expose
    private String label;
    @SerializedName("tl")
    @Expose
    private String typeLabel;
    @SerializedName("s")
    @Expose
    private String shortcode;

    public Integer getItemID() {
        return itemID;
    }

    public void setItemID(Integer itemID) {
        this.itemID = itemID;
    }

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

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }
}
