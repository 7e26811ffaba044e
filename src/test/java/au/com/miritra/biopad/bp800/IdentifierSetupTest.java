package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Events.General;
import com.google.gson.JsonElement;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13 to 15: staff give a boarder a PIN, a card and a fingerprint from the staff menu. */
public class IdentifierSetupTest extends KioskTestBase {
    /** Plugs a BioMini reader in, so the kiosk that starts next has a fingerprint scanner. */
    static void attachReader() {
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x16D1, 0x0409, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[0], "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String p) { return "sn"; }
                });
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dev, true);
    }

    /** Puts a finger whose template is these bytes on the reader. */
    static void finger(byte[] template) throws Exception {
        File f = File.createTempFile("finger", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), template);
        System.setProperty("biomini.finger", f.getPath());
    }

    @After public void liftFinger() {
        System.clearProperty("biomini.finger");
    }

    /** From the staff menu, taps this tile and picks the boarder of that first name. */
    private void pickFor(String tile, String name) {
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        StaffMenuTest.tap(this, tile);
        waitForScreen("PersonSelectorFragment");
        ((EditText) view("txt_filter")).setText(name);
        ListView people = view("lv_people");
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
    }

    @Test public void setBoarderPin() {
        startKiosk();
        pickFor("border_pin_layout", "Chloe");
        waitForScreen("SecuritySetPinFragment");
        StaffMenuTest.tap(this, "text4", "text3", "text2", "text1", "textOk");
        waitForScreen("StaffMenu");
        assertEquals("4321", server.boarder(1003).get("pin").getAsString());
    }

    @Test public void assignCardFromKeyboardReader() {
        startKiosk();
        pickFor("boarder_card_layout", "Chloe");
        waitForScreen("securitySetCardFragment");
        CardCheckTest.keys(kiosk.get(), "0A0B0C0D");
        assertEquals("0A0B0C0D", ((TextView) view("rfidCode")).getText().toString());
        StaffMenuTest.tap(this, "btn_ok");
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
        finger("CHLOE-FINGER".getBytes());
        assertEquals("Thank you, all scans are ready to save. Click OK to Save", StaffMenuTest.message());
        StaffMenuTest.tap(this, "btn_ok");
        waitForScreen("StaffMenu");
        JsonElement fp = server.data().getAsJsonObject("output").getAsJsonArray("fingerprints").get(1);
        assertEquals(1003, fp.getAsJsonObject().get("cid").getAsInt());
        assertEquals("CHLOE-FINGER", new String(Base64.decode(fp.getAsJsonObject().get("td").getAsString(), 0)));
    }
}
