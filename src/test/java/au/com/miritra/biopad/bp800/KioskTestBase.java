package au.com.miritra.biopad.bp800;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Events.MenuEvent;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.orhanobut.hawk.Hawk;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    }

    @After public void stopAll() {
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
        long end = System.currentTimeMillis() + 10000;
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

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
