package au.com.miritra.biopad.bp800.data;

import com.google.gson.Gson;

/**
 * One school of a SchoolSearch result: a is the acronym, l the name and r the region ("1" AU,
 * "2" US, "3" UK, "4" CA).
 */
public class SchoolResponse {

    private String a;
    private String l;
    /**
     * Starts empty because the school list switches on it without a null check.
     */
    private String r = "";

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    /**
     * The school as JSON text, so whoever handles a selected row can parse it back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
