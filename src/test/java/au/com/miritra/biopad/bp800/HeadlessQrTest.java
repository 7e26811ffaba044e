package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Before;
import org.junit.Test;

/** Jobs 25 and 26: the headless kiosk's rotating QR code, and a QR code scanned by the kiosk sent to QRSISO. */
public class HeadlessQrTest extends KioskTestBase {
    @Before public void headlessWithQr() {
        server.changeConfig(c -> {
            JsonObject reach = c.getAsJsonObject("reach");
            reach.addProperty("headlessKiosk", "1");
            reach.addProperty("headlessBiopad", "1");
        });
        startKiosk();
    }

    private void scanned(String contents) {
        kiosk.get().getSupportFragmentManager().findFragmentById(R.id.right_frame)
                .onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test public void shownQrCarriesAServerCodeThatQrSisoAccepts() throws Exception {
        assertEquals("headlessKiosk", KioskActivity.CurrentScreen);
        ImageView qr = view("imgQrCode");
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertTrue(text, text.matches("1::1::\\w+"));

        scanned(text);
        waitForScreen("SisoLandingFragment");
    }

    @Test public void badScannedCodeShowsTheServersError() {
        scanned("1::1::not-a-code");
        assertEquals("Invalid or expired QR code", message());
        assertEquals("headlessKiosk", KioskActivity.CurrentScreen);
    }
}
