/*
 * Wraps a list of SchoolResponse items, which stays null until setResults is called.
 */
package au.com.miritra.biopad.bp800.data;

import java.util.ArrayList;

public class SchoolsResult {

    private ArrayList<SchoolResponse> results = null;

    public ArrayList<SchoolResponse> getResults() {
        return results;
    }

    public void setResults(ArrayList<SchoolResponse> results) {
        this.results = results;
    }

}
