/*
 * Holds the "leave" array as a List<Object>, so Gson turns JSON objects in it into maps and JSON
 * numbers into Double values.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Links {

    @SerializedName("leave")
    @Expose
    private List<Object> leave = null;

    public List<Object> getLeave() {
        return leave;
    }

    public void setLeave(List<Object> leave) {
        this.leave = leave;
    }

}
