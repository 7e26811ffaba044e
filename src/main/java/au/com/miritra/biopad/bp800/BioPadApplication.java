/*
 * Application start-up: stores itself in a static field, sets up Hawk storage and builds a Merlin
 * network monitor. Both network callbacks show a connection-loss dialog on the activity last
 * passed to setActivityContext. Merlin is bound only on the first setActivityContext call, so no
 * network callback arrives before an activity has registered itself.
 */
package au.com.miritra.biopad.bp800;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import au.com.miritra.biopad.bp800.Util.Common;

import com.novoda.merlin.Bindable;
import com.novoda.merlin.Disconnectable;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.NetworkStatus;
import com.orhanobut.hawk.Hawk;

public class BioPadApplication  extends Application {
    public static BioPadApplication instance;
    public static Merlin merlin;
    /**
     * Null until setActivityContext runs; both dialogs use it.
     */
    private static Activity context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Each screen adds its back listener in onCreateView and removes every back listener in
        // onDestroyView, so the old screen's view must go before the new one is made.
        FragmentManager.enableNewStateManager(false);

        Hawk.init(instance).build();

        merlin = new Merlin.Builder().withDisconnectableCallbacks().withBindableCallbacks().build(getApplicationContext());

        merlin.registerBindable(new Bindable() {
            @Override
            public void onBind(NetworkStatus networkStatus) {
                // onBind reports the network state at bind time, and the dialog shows only when no
                // network is available.
                if(!networkStatus.isAvailable()){
                    Common.customDialog(context,getResources().getString(R.string.ok_message_button),getResources().getString(R.string.connection_loss));
                }
            }
        });

        merlin.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                Common.customDialog(context,getResources().getString(R.string.ok_message_button),getResources().getString(R.string.connection_loss));
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static BioPadApplication getInstance(){
        return instance;
    }

    public static void setActivityContext(Activity activityContext){
        // Binds Merlin only on the first call; every later call just replaces the activity.
        if(context == null) {
            context = activityContext;
            merlin.bind();
        }

        context = activityContext;

    }

}
