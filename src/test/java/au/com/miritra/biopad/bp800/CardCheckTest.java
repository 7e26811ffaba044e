package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import au.com.miritra.biopad.bp800.Events.General;
import org.junit.Test;

/** Job 16: an NFC card on the card-check screen shows its codes and the boarder it belongs to. */
public class CardCheckTest extends KioskTestBase {
    @Test public void nfcCardShowsItsCodesAndBoarder() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("btn_card_check");
        waitFor(() -> view("txtCardCode") != null);
        nfc(0xD4, 0xC3, 0xB2, 0xA1);
        assertEquals("Hex: a1b2c3d4; Rev Hex: d4c3b2a1; Dec: 2712847316", text("txtCardCode"));
        assertEquals("Nguyen, Alice", text("txtMatchingContact"));
        nfc(0x01, 0x02);
        assertEquals("No matching Boarders for this Card/Dongle", text("txtMatchingContact"));
    }
}
