package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Year, house, group and flag ids a location is limited to, as strings; "-1" means any. The lists
 * start empty because callers test and iterate them without a null check. hasRestriction is not
 * sent by the server: it is worked out locally from the lists.
 */
public class Restrictions
{
    public boolean hasRestriction;
    @SerializedName("y")
    @Expose
    private List<String> y = new ArrayList<>();
    @SerializedName("h")
    @Expose
    private List<String> h = new ArrayList<>();
    @SerializedName("g")
    @Expose
    private List<String> g = new ArrayList<>();
    @SerializedName("f")
    @Expose
    private List<String> f = new ArrayList<>();

    public void setHasRestriction(boolean hasRestriction) {
        this.hasRestriction = hasRestriction;
    }

    public List<String> getY() {
        return y;
    }

    public void setY(List<String> y) {
        this.y = y;
    }

    public List<String> getH() {
        return h;
    }

    public void setH(List<String> h) {
        this.h = h;
    }

    public List<String> getG() {
        return g;
    }

    public void setG(List<String> g) {
        this.g = g;
    }

    public List<String> getF() {
        return f;
    }

    public void setF(List<String> f) {
        this.f = f;
    }
}
