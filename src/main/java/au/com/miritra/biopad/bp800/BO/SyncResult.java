/*
 * Sync response with NotID, KillSwitch and version strings, and a Deltas list that stays null
 * until set.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.ArrayList;

public class SyncResult {
    public String NotID;
    public String KillSwitch;
    public String CurrentREACHVersion;
    public ArrayList<SyncDelta> Deltas;

    public SyncResult() {
    }
}
