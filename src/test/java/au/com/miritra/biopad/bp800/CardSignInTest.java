package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.KeyEvent;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Ident;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: a card scanned at the kiosk signs its boarder in here, or opens the landing card. */
public class CardSignInTest extends KioskTestBase {
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** A keyboard-wedge reader: the card's characters, then ENTER. */
    private void swipe(String card) {
        for (char c : (card + "\n").toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c));
            kiosk.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            kiosk.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /** An NFC tag held to the kiosk, its id bytes as the reader gives them. */
    private void tap(int... bytes) {
        byte[] id = new byte[bytes.length];
        for (int i = 0; i < id.length; i++) id[i] = (byte) bytes[i];
        kiosk.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0)));
    }

    @Test public void keyboardReaderRefusesUnknownCardAndMovesBoarderHere() {
        startKiosk();
        swipe("ffff0000");
        waitFor(() -> message().startsWith("No matching Boarders"));
        swipe("a1b2c3d5"); // Ben, at the Dining Hall; the reader types lower case
        waitFor(() -> message().equals("Ben Carter has been moved to Boarding House"));
        assertEquals(1, server.boarder(1002).get("lid").getAsInt());
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
    }

    @Test public void nfcTagIsReadAsHexReversedHexOrDecimal() {
        Ident emmas = new Ident();
        emmas.setI("456"); // Emma's card is on file by its decimal number
        UtilsSchool.getBoarderByCID(startKiosk().getSchoolData().getBoarderList(), 1005).getIdent().add(emmas);
        tap(0xD4, 0xC3, 0xB2, 0xA1); // read last byte first: Alice's A1B2C3D4; she is here
        waitForScreen("SisoLandingFragment");
        assertEquals(1001, (int) SchoolData.sisoSelectedBoarder.getCid());
        General.EventHappened("ScreenChangeRequested", "defaultView");
        tap(0xA1, 0xB2, 0xC3, 0xD5); // Ben's A1B2C3D5 in array order
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 1);
        tap(0xC8, 0x01); // first byte lowest: 456
        waitFor(() -> server.boarder(1005).get("lid").getAsInt() == 1);
    }

    @Test public void kioskAtLocationIdAbove127StillMovesBoarders() {
        server.changeConfig(c -> c.getAsJsonArray("loc").get(0).getAsJsonObject().addProperty("i", 300));
        startKiosk().getSchoolData().getMyInfoDetails().setLid(300);
        swipe("A1B2C3D5");
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 300);
    }
}
