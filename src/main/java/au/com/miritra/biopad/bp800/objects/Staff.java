package au.com.miritra.biopad.bp800.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the "staff" list of Output, and the contact record that Boarder extends: the keys
 * of Me, with the accessors that the callers name getPreferedName, getRoom, getFlags, getGated and
 * getIdent.
 */
public class Staff extends Me
{
    /**
     * Callers use the room, PIN, flags, groups and identifiers without a null check, so a contact
     * sent without them has empty ones.
     */
    public Staff() {
        setRm("");
        setPin("");
        setFb("");
        setGrp(new ArrayList<Groups>());
        setIdt(new ArrayList<Ident>());
    }

    public String getPreferedName() {
        return getPn();
    }

    public String getRoom() {
        return getRm();
    }

    public String getFlags() {
        return getFb();
    }

    public String getGated() {
        return getGat();
    }

    public List<Ident> getIdent() {
        return getIdt();
    }
}
