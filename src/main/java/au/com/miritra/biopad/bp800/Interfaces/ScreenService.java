/*
 * Started Android service that creates a BootUpReciever, registers it with the filter that
 * receiver supplies, and unregisters it when the service is destroyed.
 */
package au.com.miritra.biopad.bp800.Interfaces;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

public class ScreenService 
extends Service
{

	private BroadcastReceiver sReceiver;
	  @Override
	  public IBinder onBind(Intent intent) {
		   return null;
	  }
	    
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		  sReceiver = new BootUpReciever();
	      registerReceiver(sReceiver, ((BootUpReciever) sReceiver).getFilter());
	      return START_STICKY;
	   }

	   @Override
	   public void onDestroy() {
		   // Skipped when onStartCommand never ran, because unregistering a receiver that was
		   // never registered throws.
		   if(sReceiver != null){
			   unregisterReceiver(sReceiver);
	       }
	       super.onDestroy();
	   }
}
