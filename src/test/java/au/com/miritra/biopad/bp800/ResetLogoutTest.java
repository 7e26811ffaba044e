/*
 * Covers two ways out of the kiosk. The staff menu's Reset needs the staff PIN; it logs in again
 * with the stored user name and password, gets a new token and then starts `SplashScreenActivity`,
 * keeping the base URL and password. The Log out button clears every Hawk entry and starts
 * `LoginActivity`.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.ui.activity.LoginActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import com.orhanobut.hawk.Hawk;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The staff menu's Reset logs in again and restarts; the nav Log out wipes and opens the login. */
public class ResetLogoutTest extends KioskTestBase {
    /**
     * The next started activity is read from the application's shadow, since the restart is not
     * started from the kiosk activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void resetLogsInAgainAndRestartsThroughSplash() {
        // Reset logs in with these stored values, so they must be in Hawk before the kiosk starts.
        Hawk.put(Preferences.key_userName, "rgs.kiosk");
        Hawk.put(Preferences.key_password, "boarding123");
        startKiosk();
        String oldToken = Hawk.get(Preferences.key_school_token);
        tap("btn_menu");
        waitForScreen("pin");
        pin("9876");
        waitForScreen("StaffMenu");
        tap("resetButton");
        // The default `oldToken` keeps the comparison from failing on null while the token is
        // being replaced.
        waitFor(() -> !oldToken.equals(Hawk.get(Preferences.key_school_token, oldToken)));
        // Advances the main looper by 300 ms so that a restart posted with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.baseUrl(), Hawk.get(Preferences.key_school_baseurl));
        assertEquals("boarding123", Hawk.get(Preferences.key_password));
    }

    @Test public void logoutWipesAndOpensLogin() {
        startKiosk();
        tap("btn_logout");
        // Log out clears Hawk synchronously, so no wait is needed before counting.
        assertEquals(0, Hawk.count());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
