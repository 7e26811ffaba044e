package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: a finger on the BioMini sensor identifies the boarder at the kiosk. */
public class FingerprintSignInTest extends KioskTestBase {
    @After public void liftFinger() {
        System.clearProperty("biomini.finger");
    }

    private static void putFinger(byte[] template) throws Exception {
        File f = File.createTempFile("finger", ".bin");
        f.deleteOnExit();
        System.setProperty("biomini.finger", Files.write(f.toPath(), template).toString());
    }

    @Test public void fingerOnSensorOpensBoardersLandingAndUnknownFingerIsRefused() throws Exception {
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x16D1, 0x0409, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[0], "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override public String getSerial(String p) { return "sn"; }
        });
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        putFinger("not enrolled".getBytes());
        startKiosk();
        String unrecognized = app.getString(R.string.unrecognized_fingerprint);
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && unrecognized.equals(shadowOf(d).getMessage().toString());
        });
        putFinger(Base64.decode("UkdTLUZQLVRFTVBMQVRFLTEwMDE=", Base64.DEFAULT)); // Alice, who is here
        waitForScreen("SisoLandingFragment");
        System.clearProperty("biomini.finger");
        assertEquals(1001, (int) SchoolData.sisoSelectedBoarder.getCid());
    }
}
