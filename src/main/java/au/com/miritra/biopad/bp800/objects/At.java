/*
 * Maps a JSON object with one key, "l", to the label field, read and written through getL and
 * setL.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class At {

    @SerializedName("l")
    @Expose
    private String label;

    public String getL() {
        return label;
    }

    public void setL(String label) {
        this.label = label;
    }

}
