/*
 * Identifies boarders through the emulated BioMini reader. attachReader plugs in the USB device
 * before anything opens it, and finger() points the system property biomini.finger at a file of
 * template bytes, which is read on the next scan. The first test expects an unknown template to
 * bring up the unrecognized-fingerprint dialog, and a known template to open the landing card for
 * contact 1001. The second test expects a controller that is destroyed and then initialised again
 * to report that the reader is ready a second time.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Base64;
import au.com.miritra.biopad.bp800.FP.FPController;
import au.com.miritra.biopad.bp800.FP.FPMessageType;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A finger on the BioMini sensor identifies the boarder at the kiosk. */
public class FingerprintSignInTest extends KioskTestBase {
    @Test public void fingerOnSensorOpensBoardersLandingAndUnknownFingerIsRefused() throws Exception {
        attachReader();
        // The finger is placed before the kiosk starts, so the first scan it reads is the
        // unenrolled one.
        finger("not enrolled".getBytes());
        startKiosk();
        String unrecognized = RuntimeEnvironment.getApplication().getString(R.string.unrecognized_fingerprint);
        waitFor(() -> unrecognized.equals(dialogText()));
        // Changing the property is enough to change what the reader gives next; the kiosk keeps
        // listening.
        finger(Base64.decode("UkdTLUZQLVRFTVBMQVRFLTEwMDE=", Base64.DEFAULT)); // Alice, who is here
        waitForScreen("SisoLandingFragment");
        // Lifts the finger so that later scans don't identify Alice again.
        System.clearProperty("biomini.finger");
        assertEquals(1001, (int) SchoolData.sisoSelectedBoarder.getCid());
    }

    @Test public void readerControllerStartedAgainTakesTheReaderAgain() {
        attachReader();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FPController fp = new FPController();
        AtomicInteger ready = new AtomicInteger();
        FPController.MessageListener listener = (type, m) -> { if (type == FPMessageType.DEVICE_INIT_SUCCESS) ready.incrementAndGet(); };
        fp.init(a, listener);
        // A count of 1 means the first init claimed the reader.
        waitFor(() -> ready.get() == 1);
        fp.onDestroy();
        fp.init(a, listener);
        // Reaching 2 shows that onDestroy let the reader go. If it didn't, this wait would time
        // out after 20 s.
        waitFor(() -> ready.get() == 2);
    }
}
