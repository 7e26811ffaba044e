package au.com.miritra.biopad.bp800.objects;

import java.util.List;

/**
 * One entry of the "boarders" list of Output: the same contact record as Staff, plus the
 * boarder's fingerprint templates.
 */
public class Boarder extends Staff {

    /**
     * Fingerprint templates of this boarder, filled locally from the fingerprint list. Not a JSON
     * key, so it stays null until set.
     */
    private List<String> fingerPrint = null;

    public List<String> getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(List<String> fingerPrint) {
        this.fingerPrint = fingerPrint;
    }
}
