/*
 * Distinct integer codes from 1 to 20. FPController sends BAD_SCAN, DEVICE_INIT_SUCCESS,
 * TEMPLATE_DATA_AVAILABLE, BITMAP_DATA_AVAILABLE, CONTACT_IDENTIFIED and SHOULD_LISTEN.
 */
package au.com.miritra.biopad.bp800.FP;

/**
 * Codes passed as messageType to FPController.MessageListener.
 */
public class FPMessageType {
    public static final int FINGERPRINT_DETECTED = 1;
    public static final int FINGERPRINT_MATCHED = 2;
    public static final int FINGERPRINT_NOMATCH = 3;
    public static final int FINGERPRINT_SCANNED = 4;
    public static final int BAD_SCAN = 5;
    public static final int MAX_FINGERPRINTS = 6;
    public static final int BAD_SAVE = 7;
    public static final int REGISTRATION_SUCCESSFUL = 8;
    public static final int CHAR_BUFFER_AVAILABLE = 9;
    public static final int DEVICE_INIT_SUCCESS = 10;
    public static final int DEVICE_INIT_FAILURE = 11;
    public static final int DEVICE_PERM_DENIED = 12;
    public static final int AUTO_CAPTURE_ENABLED = 13;
    public static final int AUTO_CAPTURE_FAILED = 14;
    public static final int MESSAGE = 15;
    public static final int TEMPLATE_DATA_AVAILABLE = 16;
    public static final int BITMAP_DATA_AVAILABLE = 17;
    /**
     * Sent with the matched contact id as an Integer, and only when no deleted identifier
     * verified.
     */
    public static final int CONTACT_IDENTIFIED = 18;
    public static final int DEVICE_REMOVED = 19;
    /**
     * Sent 500 ms after every startListen capture outcome as the cue to start the next capture.
     */
    public static final int SHOULD_LISTEN = 20;
}
