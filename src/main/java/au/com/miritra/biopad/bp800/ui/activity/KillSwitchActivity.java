package au.com.miritra.biopad.bp800.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Sync;

import com.orhanobut.hawk.Hawk;

/**
 * Shown when the server turns the kill switch on (Sync.performKS). The state is stored in Hawk so
 * that SplashScreenActivity opens this screen again instead of the kiosk. Nothing here leads back
 * to the kiosk.
 */
public class KillSwitchActivity extends Activity {

    /**
     * Hawk key of the kill-switch state (Boolean, true once the server has disabled the kiosk).
     */
    public static final String key_kill_switch = "key_kill_switch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_switch);

        Hawk.put(key_kill_switch, true);
        // No more delta polling once the kiosk is disabled.
        Sync.Stop();
    }

    /**
     * Back does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
