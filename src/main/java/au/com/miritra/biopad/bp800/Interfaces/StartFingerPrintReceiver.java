/*
 * On any broadcast, logs at error level under tag "schedule" and opens KioskActivity with the
 * boolean extra "start_fingerprint" set to true.
 */
package au.com.miritra.biopad.bp800.Interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

public class StartFingerPrintReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("schedule", " start Detected");
        Intent kioskIntent = new Intent(context, KioskActivity.class);
        kioskIntent.putExtra("start_fingerprint", true);
        // NEW_TASK is required to start an activity from a receiver's non-activity context;
        // NO_ANIMATION suppresses the transition.
        kioskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(kioskIntent);
    }
}
