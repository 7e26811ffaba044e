/*
 * Drives the card-check screen from the staff menu with simulated NFC reads and checks the code
 * line and the match line that the screen shows. The cases are a card owned by one boarder, an
 * unknown card, a card whose encodings match two different boarders, and the screen opened twice.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.objects.Ident;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** An NFC card on the card-check screen shows its codes and the boarder it belongs to. */
public class CardCheckTest extends KioskTestBase {
    private void openCardCheck() {
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("btn_card_check");
        waitForScreen("CardCheckFragment");
    }

    @Test public void nfcCardShowsItsCodesAndBoarder() {
        startKiosk();
        openCardCheck();
        // Bytes D4 C3 B2 A1 read last byte first give a1b2c3d4, the reversed hex is d4c3b2a1, and
        // the decimal is 0xA1B2C3D4 = 2712847316.
        nfc(0xD4, 0xC3, 0xB2, 0xA1);
        assertEquals("Hex: a1b2c3d4; Rev Hex: d4c3b2a1; Dec: 2712847316", text("txtCardCode"));
        assertEquals("Nguyen, Alice", text("txtMatchingContact"));
        // A two-byte card whose encodings match no boarder replaces the earlier match text.
        nfc(0x01, 0x02);
        assertEquals("No matching Boarders for this Card/Dongle", text("txtMatchingContact"));
    }

    @Test public void cardWhoseEncodingsNameTwoBoardersIsADuplicate() {
        startKiosk();
        // Boarder 1002 gets the reversed-hex form as a type-1 ident, so the hex encoding names one
        // boarder and the reversed one names another.
        Ident reversed = new Ident();
        reversed.setI("D4C3B2A1");
        reversed.setT(1);
        boarder(1002).getIdent().add(reversed);
        openCardCheck();
        nfc(0xD4, 0xC3, 0xB2, 0xA1);
        assertEquals("This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.", text("txtMatchingContact"));
    }

    @Test public void screenOpenedTwiceHandlesEachScanOnce() {
        startKiosk();
        openCardCheck();
        openCardCheck();
        // Clearing the log first means only this scan's lines are counted; a second registered
        // listener would log it twice.
        ShadowLog.clear();
        nfc(0xD4, 0xC3, 0xB2, 0xA1);
        assertEquals(1, ShadowLog.getLogsForTag("BIOPAD").stream().filter(l -> l.msg.startsWith("Card Scanned Dual")).count());
    }
}
