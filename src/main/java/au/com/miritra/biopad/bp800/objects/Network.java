/*
 * Holds two strings that Gson reads from keys ipnetRes and ipnetSchool. Each stays null when its
 * key is absent, and the accessors neither parse nor check the text.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Network
{
    @SerializedName("ipnetRes")
    @Expose
    private String ipnetRes;
    @SerializedName("ipnetSchool")
    @Expose
    private String ipnetSchool;

    public String getIpnetRes() {
        return ipnetRes;
    }

    public void setIpnetRes(String ipnetRes) {
        this.ipnetRes = ipnetRes;
    }

    public String getIpnetSchool() {
        return ipnetSchool;
    }

    public void setIpnetSchool(String ipnetSchool) {
        this.ipnetSchool = ipnetSchool;
    }
}
