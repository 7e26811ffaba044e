/*
 * Binds a response object with the keys nid, d, ks and v to four fields through plain accessors,
 * with no logic between them.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SyncDeltasResult {
    @SerializedName("nid")
    private String NotID;

    /**
     * Gson reads the declared generic type, so it builds each element of d as a SyncDeltas. A
     * missing d key leaves this null rather than an empty list, so check for null before
     * iterating.
     */
    @SerializedName("d")
    private ArrayList<SyncDeltas> Deltas;

    @SerializedName("ks")
    private String KillSwitch;

    @SerializedName("v")
    private String CurrentREACHVersion;

    /**
     * Returns the live list, not a copy, so a caller's changes to it are visible in this object.
     */
    public ArrayList<SyncDeltas> getDeltas() {
        return Deltas;
    }

    public void setDeltas(ArrayList<SyncDeltas> deltas) {
        Deltas = deltas;
    }

    public String getKillSwitch() {
        return KillSwitch;
    }

    public void setKillSwitch(String killSwitch) {
        KillSwitch = killSwitch;
    }

    public String getNotID() {
        return NotID;
    }

    public void setNotID(String notID) {
        NotID = notID;
    }

    public String getCurrentREACHVersion() {
        return CurrentREACHVersion;
    }

    public void setCurrentREACHVersion(String currentREACHVersion) {
        CurrentREACHVersion = currentREACHVersion;
    }
}
