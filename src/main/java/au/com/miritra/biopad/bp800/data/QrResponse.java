package au.com.miritra.biopad.bp800.data;

import java.util.ArrayList;

/**
 * Reply of GetTime. utc is "yyyy-MM-dd HH:mm:ss"; each code is [code, expiry] with the expiry in
 * the same format.
 */
public class QrResponse {

    private String utc;
    /**
     * Starts empty because callers test it with isEmpty without a null check.
     */
    private ArrayList<ArrayList<String>> codes = new ArrayList<>();

    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public ArrayList<ArrayList<String>> getCodes() {
        return codes;
    }

    public void setCodes(ArrayList<ArrayList<String>> codes) {
        this.codes = codes;
    }

}
