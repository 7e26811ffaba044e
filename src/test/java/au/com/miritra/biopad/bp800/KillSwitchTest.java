/*
 * Shortens Sync's pollPeriod so the kiosk soon sees the server's kill switch. It then checks that
 * the kiosk finishes and starts KillSwitchActivity, and that a later splash screen also goes
 * straight to it, so the lock survives a restart.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.ui.activity.KillSwitchActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The server's kill switch closes the kiosk for the kill-switch screen, and a restart keeps it. */
public class KillSwitchTest extends KioskTestBase {
    @Test public void killSwitchLocksTheKioskAcrossRestarts() throws Exception {
        // pollPeriod is a long field, so the value must be boxed as a Long for Field.set.
        setStatic(Sync.class, "pollPeriod", 300L);
        startKiosk();
        server.setKillSwitch(true);
        waitFor(() -> kiosk.get().isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(KillSwitchActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(KillSwitchActivity.class, shown).setup();

        // The splash screen is built on its own, with no kiosk running, so it can only reach the
        // kill-switch screen from state kept after the switch.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(KillSwitchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
