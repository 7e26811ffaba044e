package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import Lib.Reader.MT.Function;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.M2.GetCardDataThread;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Ident;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.orhanobut.hawk.Hawk;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** A card scanned at the kiosk signs its boarder in here, or opens the landing card. */
public class CardSignInTest extends KioskTestBase {
    @Test public void keyboardReaderRefusesUnknownCardAndMovesBoarderHere() {
        startKiosk();
        keys("ffff0000");
        waitFor(() -> dialogText().startsWith("No matching Boarders"));
        keys("a1b2c3d5"); // Ben, at the Dining Hall; the reader types lower case
        waitFor(() -> dialogText().equals("Ben Carter has been moved to Boarding House"));
        assertEquals(1, server.boarder(1002).get("lid").getAsInt());
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
    }

    @Test public void nfcTagIsReadAsHexReversedHexOrDecimal() {
        Ident emmas = new Ident();
        emmas.setI("456"); // Emma's card is on file by its decimal number
        startKiosk();
        boarder(1005).getIdent().add(emmas);
        nfc(0xD4, 0xC3, 0xB2, 0xA1); // read last byte first: Alice's A1B2C3D4; she is here
        waitForScreen("SisoLandingFragment");
        assertEquals(1001, (int) SchoolData.sisoSelectedBoarder.getCid());
        General.EventHappened("ScreenChangeRequested", "defaultView");
        nfc(0xA1, 0xB2, 0xC3, 0xD5); // Ben's A1B2C3D5 in array order
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 1);
        nfc(0xC8, 0x01); // first byte lowest: 456
        waitFor(() -> server.boarder(1005).get("lid").getAsInt() == 1);
    }

    @Test public void kioskAtLocationIdAbove127StillMovesBoarders() {
        server.changeConfig(c -> c.getAsJsonArray("loc").get(0).getAsJsonObject().addProperty("i", 300));
        startKiosk().getSchoolData().getMyInfoDetails().setLid(300);
        keys("a1b2c3d5");
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 300);
    }

    @Test public void mtReaderIsReadAgainWhenListenedToAgain() {
        AtomicInteger reads = new AtomicInteger();
        GetCardDataThread.Init(new Function(null, null) {
            @Override public int lc_getAutoReturnedData(int handle, byte[] data, int[] len) { reads.incrementAndGet(); return -1; }
        });
        GetCardDataThread.Listen();
        waitFor(() -> reads.get() == 1);
        waitFor(() -> { GetCardDataThread.Listen(); return reads.get() >= 2; });
    }

    /** A card with an NDEF message on it is still known by its tag id; the message's record has no id. */
    @Test public void ndefFormattedCardIsReadByItsTagId() {
        startKiosk();
        byte[] id = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD5}; // Ben's
        kiosk.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createUri("https://rgs.example"))}));
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 1);
    }

    /** A move that the server refuses leaves the kiosk's record as it was: Daniel is still out on his leave. */
    @Test public void refusedMoveLeavesBoarderWhereHeWas() {
        startKiosk();
        boarder(1004).setLid(20);
        boarder(1004).setRid(501);
        LeaveReq leave = UtilsSchool.getLeaveReqByReqID(kiosk.get().getSchoolData().getLeaveLocation(), 501);
        String returned = leave.getActualReturnDate();
        Hawk.put(Preferences.key_school_token, "revoked");
        keys("a1b2c3d7");
        waitFor(() -> dialogText().startsWith("We can't Update Location"));
        assertEquals(List.of(20, 501, returned), List.of(boarder(1004).getLid(), boarder(1004).getRid(), leave.getActualReturnDate()));
    }
}
