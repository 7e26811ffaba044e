package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.BioneEnrolment;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import com.google.gson.JsonElement;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Staff give a boarder a PIN, a card and a fingerprint from the staff menu. */
public class IdentifierSetupTest extends KioskTestBase {
    /** From the staff menu, taps this tile and picks the boarder of that first name. */
    private void pickFor(String tile, String name) {
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap(tile);
        waitForScreen("PersonSelectorFragment");
        ((EditText) view("txt_filter")).setText(name);
        ListView people = view("lv_people");
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
    }

    @Test public void setBoarderPin() {
        startKiosk();
        boarder(1003).setM("0412 345 678");
        pickFor("border_pin_layout", "Chloe");
        waitForScreen("SecuritySetPinFragment");
        assertEquals("0412 345 678", text("txt_phone_value"));
        tap("text4", "text3", "text2", "text1", "textOk");
        waitForScreen("StaffMenu");
        assertEquals("4321", server.boarder(1003).get("pin").getAsString());
    }

    /** Back on the keypad drops the last digit, and the digits typed so far go to no log. */
    @Test public void pinKeypadBackDropsADigitAndLogsNoDigits() {
        startKiosk();
        pickFor("border_pin_layout", "Chloe");
        waitForScreen("SecuritySetPinFragment");
        tap("text9", "text7", "text5", "textBack", "text3", "text1", "textOk");
        waitForScreen("StaffMenu");
        assertEquals("9731", server.boarder(1003).get("pin").getAsString());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> "97".equals(l.msg)));
    }

    @Test public void assignCardFromKeyboardReader() {
        startKiosk();
        pickFor("boarder_card_layout", "Chloe");
        waitForScreen("securitySetCardFragment");
        keys("0A0B0C0D");
        assertEquals("0A0B0C0D", text("rfidCode"));
        tap("btn_ok");
        waitForScreen("StaffMenu");
        assertTrue(server.boarder(1003).getAsJsonArray("idt").toString().contains("{\"i\":\"0A0B0C0D\",\"t\":1}"));
    }

    @Test public void enrolFingerprint() throws Exception {
        attachReader();
        startKiosk();
        // The kiosk's own listening starts a second after it starts and would take the reader from
        // an enrolment opened sooner.
        long listening = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > listening);
        pickFor("boarder_fingerprint_layout", "Chloe");
        waitForScreen("SecuritySetFingerprintFragment");
        int templates = kiosk.get().getFp4Controller().fingerprintSize();
        finger("CHLOE-FINGER".getBytes());
        assertEquals("Thank you, all scans are ready to save. Click OK to Save", message());
        // The third template goes into the reader's own store before it is saved.
        waitFor(() -> kiosk.get().getFp4Controller().fingerprintSize() == templates + 1);
        tap("btn_ok");
        waitForScreen("StaffMenu");
        JsonElement fp = server.data().getAsJsonObject("output").getAsJsonArray("fingerprints").get(1);
        assertEquals(1003, fp.getAsJsonObject().get("cid").getAsInt());
        assertEquals("CHLOE-FINGER", new String(Base64.decode(fp.getAsJsonObject().get("td").getAsString(), 0)));
    }

    @Test public void enrolmentThatTheScannerRefusesIsNotReportedAsStored() {
        // The pelnofen scanner's algorithm library is missing here, so it stores nothing.
        assertNotEquals(1003, OrigFBController.Enroll(1003, new BioneEnrolment()));
    }
}
