package au.com.miritra.biopad.bp800;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Events.MenuEvent;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.orhanobut.hawk.Hawk;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import server.SchoolServer;

/**
 * Runs the app against the stand-in school server of stubs/server, started in-process on a free
 * port. The app keeps its event listeners in static lists, as one process would; each test starts
 * them empty, as a fresh start of the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KioskTestBase {
    protected SchoolServer server;
    protected ActivityController<KioskActivity> kiosk;
    /** A crash that RxJava hands to the thread's uncaught-exception handler instead of throwing. */
    private static volatile Throwable crash;

    @Before public void startServer() throws Exception {
        server = SchoolServer.start(0);
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        for (Class<?> c : new Class<?>[]{General.class, MenuEvent.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType())) { f.setAccessible(true); ((List<?>) f.get(null)).clear(); }
            }
        }
        setStatic(Security.class, "isListening", false);
        KioskActivity.CurrentScreen = "";
        SchoolData.ARCSchedule = null;
        KioskActivity.isStartedUrc = false;
    }

    @After public void stopAll() {
        System.clearProperty("biomini.finger");
        if (kiosk != null && !kiosk.get().isDestroyed()) kiosk.pause().stop().destroy();
        Sync.Stop();
        server.stop();
    }

    /** Stores what a login stores, against the stand-in server. */
    protected void loggedIn() {
        Hawk.put(Preferences.key_school_token, server.newToken());
        Hawk.put(Preferences.key_school_baseurl, server.baseUrl());
    }

    /** Logs in, starts the kiosk as the splash screen does and waits for its default screen. */
    protected KioskActivity startKiosk() {
        loggedIn();
        kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        waitFor(() -> KioskActivity.CurrentScreen.equals("standardKiosk") || KioskActivity.CurrentScreen.equals("headlessKiosk"));
        return kiosk.get();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out");
    }

    protected void waitForScreen(String name) {
        waitFor(() -> name.equals(KioskActivity.CurrentScreen));
    }

    /** A view of the kiosk's current screens by its id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        KioskActivity a = kiosk.get();
        return (T) a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    protected String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Taps the views with these id names, in order. */
    protected void tap(String... idNames) {
        for (String id : idNames) view(id).performClick();
    }

    /** Clears the PIN screen's entry and types this PIN, then OK. */
    protected void pin(String digits) {
        view("btn_del").performLongClick();
        for (char c : digits.toCharArray()) tap("btn_" + c);
        tap("btn_ok");
    }

    /** A keyboard card reader typing this code, then Enter. */
    protected void keys(String code) {
        keys(kiosk.get(), code);
    }

    /** A keyboard card reader typing this code, then Enter, into this activity. */
    protected static void keys(Activity a, String code) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** An NFC tag with these id bytes, as foreground dispatch delivers it. */
    protected void nfc(int... bytes) {
        byte[] id = new byte[bytes.length];
        for (int i = 0; i < id.length; i++) id[i] = (byte) bytes[i];
        nfc(kiosk, id);
    }

    /** An NFC tag with these id bytes, delivered to this activity as foreground dispatch does. */
    protected static void nfc(ActivityController<? extends Activity> activity, byte[] id) {
        activity.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0)));
    }

    /** Plugs a BioMini reader in, so the kiosk that starts next has a fingerprint scanner. */
    protected static void attachReader() {
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x16D1, 0x0409, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[0], "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String p) { return "sn"; }
                });
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dev, true);
    }

    /** Puts a finger whose template is these bytes on the reader, until the test ends. */
    protected static void finger(byte[] template) throws Exception {
        File f = File.createTempFile("finger", ".bin");
        f.deleteOnExit();
        System.setProperty("biomini.finger", Files.write(f.toPath(), template).toString());
    }

    /** The message of the latest dialog, or "" when none has shown. */
    protected static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for a dialog and gives its message; the next call waits for the next dialog. */
    protected static String message() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String m = dialogText();
        ShadowAlertDialog.reset();
        return m;
    }

    /** The kiosk's record of the boarder with this contact id. */
    protected Boarder boarder(int cid) {
        return UtilsSchool.getBoarderByCID(kiosk.get().getSchoolData().getBoarderList(), cid);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
