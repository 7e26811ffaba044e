/*
 * Checks where the launcher sends the user: launched() runs the splash screen from the app's
 * launch intent and returns the class name of the activity it starts, which each test compares
 * with the expected screen.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.LoginActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the login on a new install, the kiosk when a login is stored. */
public class StartTest extends KioskTestBase {
    private String launched() {
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, and any activity it starts
        // meanwhile is recorded by the application's shadow.
        Robolectric.buildActivity(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test public void newInstallOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launched());
    }

    @Test public void storedLoginOpensKiosk() {
        // With a login stored first, the same launch must choose the kiosk instead of the login.
        loggedIn();
        assertEquals(KioskActivity.class.getName(), launched());
    }
}
