package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 7: a finger on the BioMini sensor identifies the boarder at the kiosk. */
public class FingerprintSignInTest extends KioskTestBase {
    @Test public void fingerOnSensorOpensBoardersLandingAndUnknownFingerIsRefused() throws Exception {
        attachReader();
        finger("not enrolled".getBytes());
        startKiosk();
        String unrecognized = RuntimeEnvironment.getApplication().getString(R.string.unrecognized_fingerprint);
        waitFor(() -> unrecognized.equals(dialogText()));
        finger(Base64.decode("UkdTLUZQLVRFTVBMQVRFLTEwMDE=", Base64.DEFAULT)); // Alice, who is here
        waitForScreen("SisoLandingFragment");
        System.clearProperty("biomini.finger");
        assertEquals(1001, (int) SchoolData.sisoSelectedBoarder.getCid());
    }
}
