package au.com.miritra.biopad.bp800.objects;

/**
 * A PIN or fingerprint template removed on this kiosk, kept locally in Hawk under
 * Preferences.key_deleted_identifier. Not a server model, so the fields carry no keys. The type is
 * 1 for a fingerprint template and 2 for a PIN.
 */
public class DeletedIdentifier {

    private Integer cid;
    private String identifier;
    private int type;

    public DeletedIdentifier(Integer cid, String identifier, int type) {
        this.cid = cid;
        this.identifier = identifier;
        this.type = type;
    }

    public Integer getCid() {
        return cid;
    }

    public String getIdentifier() {
        return identifier;
    }
}
