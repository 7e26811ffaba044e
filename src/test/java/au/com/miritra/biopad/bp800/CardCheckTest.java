package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import org.junit.Test;

/** Job 16: an NFC card on the card-check screen shows its codes and the boarder it belongs to. */
public class CardCheckTest extends KioskTestBase {
    /** An NFC tag with this id, as foreground dispatch delivers it. */
    static void nfc(KioskTestBase t, byte... id) {
        t.kiosk.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0)));
    }

    /** A keyboard card reader typing this code, then Enter. */
    static void keys(KioskActivity a, String code) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test public void nfcCardShowsItsCodesAndBoarder() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        StaffMenuTest.tap(this, "btn_card_check");
        waitFor(() -> view("txtCardCode") != null);
        nfc(this, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1);
        assertEquals("Hex: a1b2c3d4; Rev Hex: d4c3b2a1; Dec: 2712847316", text("txtCardCode"));
        assertEquals("Nguyen, Alice", text("txtMatchingContact"));
        nfc(this, (byte) 0x01, (byte) 0x02);
        assertEquals("No matching Boarders for this Card/Dongle", text("txtMatchingContact"));
    }
}
