/*
 * Holds one card read in three string forms; GenericCardController1 fills only decData and
 * hexData, leaving revHexData null.
 */
package au.com.miritra.biopad.bp800.BO;

public class CardScanData {
    public String decData;
    public String hexData;
    public String revHexData;
    public CardScanData(){

    }
}
