/*
 * Before each test, the server config is switched to headless kiosk and headless biopad, and then
 * the kiosk is started, so every test begins on headlessKiosk. The shown QR code is read back from
 * its bitmap with ZXing and must have the form "1::1::" followed by word characters. scanned()
 * hands a code to the fragment in right_frame, the way IntentIntegrator returns a scan result. The
 * tests cover a code the server accepts, one it refuses, a malformed one, and the timing of the
 * code's refresh.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The headless kiosk's rotating QR code, and a QR code scanned by the kiosk sent to QRSISO. */
public class HeadlessQrTest extends KioskTestBase {
    @Before public void headlessWithQr() {
        // The config must change before startKiosk, because the kiosk reads it while loading.
        server.changeConfig(c -> {
            JsonObject reach = c.getAsJsonObject("reach");
            reach.addProperty("headlessKiosk", "1");
            reach.addProperty("headlessBiopad", "1");
        });
        startKiosk();
    }

    private void scanned(String contents) {
        // REQUEST_CODE, RESULT_OK and the SCAN_RESULT extra are what IntentIntegrator's result
        // carries, so the fragment treats this as a real scan.
        kiosk.get().getSupportFragmentManager().findFragmentById(R.id.right_frame)
                .onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test public void shownQrCarriesAServerCodeThatQrSisoAccepts() throws Exception {
        assertEquals("headlessKiosk", KioskActivity.CurrentScreen);
        ImageView qr = view("imgQrCode");
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels are packed row by row with a stride of the width. RGBLuminanceSource turns
        // them into grey levels, and HybridBinarizer thresholds those for the decoder.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertTrue(text, text.matches("1::1::\\w+"));

        scanned(text);
        waitForScreen("SisoLandingFragment");
    }

    @Test public void badScannedCodeShowsTheServersError() {
        // The last field fails the server's check, so its error is shown, and the screen stays
        // headless.
        scanned("1::1::not-a-code");
        assertEquals("Invalid or expired QR code", message());
        assertEquals("headlessKiosk", KioskActivity.CurrentScreen);
    }

    @Test public void scannedCodeWithATextIdIsCorrupt() {
        // The middle field is not a number, so the app rejects the code itself with a toast and
        // sends nothing to the server.
        scanned("1::hall::abc");
        assertEquals("ERROR [QR01]: Got the scan but it's corrupt data!", ShadowToast.getTextOfLatestToast());
    }

    /** Codes live 300 s: the code shown 300 s in is still the one to show 590 s in. Then the screen goes. */
    @Test public void shownCodeFollowsServerTimeAndStopsWithTheScreen() {
        ImageView qr = view("imgQrCode");
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // This advances the main looper's clock by 300 s, which is one code lifetime, so a new
        // code has replaced the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertFalse(first.sameAs(shown));
        // At 300 + 290 = 590 s the second code's lifetime has not ended, so the same bitmap is
        // still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertTrue(shown.sameAs(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        Drawable last = qr.getDrawable();
        // After leaving the screen, 20 more seconds pass with the drawable unchanged, which shows
        // the refresh stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertSame(last, qr.getDrawable());
    }
}
