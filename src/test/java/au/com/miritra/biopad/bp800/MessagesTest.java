/*
 * Checks three kinds of kiosk messages: the dialog shown on network loss, the toast and speech
 * events sent through `General`, and the greeting and farewell lists of the `TTS` helper. Network
 * loss is faked with the shadow connectivity manager plus a connectivity broadcast. Speech is
 * checked by starting the shadow engine by hand.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.TTS;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The network-loss warning, the message service and speech on the kiosk. */
public class MessagesTest extends KioskTestBase {
    @Test public void losingTheNetworkWarns() throws Exception {
        // Clearing the static context through reflection makes `startKiosk`'s activity act as the
        // app's first one, so that it binds the monitor.
        setStatic(BioPadApplication.class, "context", null); // the app's first activity binds the monitor
        startKiosk();
        // A null active network, followed by the broadcast below, is how the monitor sees the
        // connection drop.
        shadowOf((ConnectivityManager) kiosk.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        kiosk.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String lost = kiosk.get().getString(R.string.connection_loss);
        waitFor(() -> dialogText().equals(lost));
    }

    @Test public void messageEventsShowADialogAndSpeak() {
        startKiosk();
        General.EventHappened("displayShortToast", "Dinner is served");
        waitFor(() -> dialogText().equals("Dinner is served"));
        General.EventHappened("saySomething", "Welcome back");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine never initialises by itself; the text asked for before this call is
        // spoken once init succeeds.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        assertEquals("Welcome back", shadowOf(tts).getLastSpokenText());
    }

    @Test public void speechHasAGreetingAndAFarewellToGive() {
        // An empty callback is enough, since only the phrase lists are read.
        TTS tts = new TTS(RuntimeEnvironment.getApplication(), data -> { });
        assertFalse(tts.GetRandomGreeting().isEmpty());
        assertFalse(tts.GetRandomFarewell().isEmpty());
    }
}
