package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Accessors use getLabel/getGroupID, unlike the getL style elsewhere. Only the "i" and "l" keys
 * matter to Gson.
 */
public class Groups {

    @SerializedName("i")
    @Expose
    private Integer groupID;
    @SerializedName("l")
    @Expose
    private String label;

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
