package au.com.miritra.biopad.bp800.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import au.com.miritra.biopad.bp800.Interfaces.ScreenService;
import au.com.miritra.biopad.bp800.Util.Preferences;

import com.orhanobut.hawk.Hawk;

/**
 * Launcher and home screen, and the target of every restart. It shows nothing: it starts the
 * ScreenService, opens the kill-switch screen, the kiosk or the login screen from what Hawk holds,
 * and finishes.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing else starts the service that keeps the screen-on receiver registered.
        startService(new Intent(this, ScreenService.class));

        Intent intent;
        if (Hawk.get(KillSwitchActivity.key_kill_switch, false)) {
            // The kill switch stays in force across restarts and reboots.
            intent = new Intent(this, KillSwitchActivity.class);
        } else if (Hawk.get(Preferences.key_school_token) != null && Hawk.get(Preferences.key_school_baseurl) != null) {
            intent = new Intent(this, KioskActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // A screen that is still open in the task is brought to the front instead of being
        // started a second time (home button, screen on, leaving the settings screen).
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
