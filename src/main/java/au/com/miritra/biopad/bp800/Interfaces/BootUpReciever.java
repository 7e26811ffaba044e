package au.com.miritra.biopad.bp800.Interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;

/**
 * Brings the kiosk back through SplashScreenActivity after boot (manifest) and when the screen is
 * turned on or unlocked (registered by ScreenService with getFilter).
 */
public class BootUpReciever extends BroadcastReceiver {

    public BootUpReciever() {
    }

    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
        Intent i = new Intent(context, SplashScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
