/*
 * Four message codes numbered 1 to 4, separate from the constants each card controller defines and
 * sends.
 */
package au.com.miritra.biopad.bp800.Card;

public class CardMessageType {
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILED = 2;
    public static final int CARD_SCAN_SUCCESS = 3;
    public static final int CARD_SCAN_FAILURE = 4;
}
