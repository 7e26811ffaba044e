/*
 * Wraps Android TextToSpeech for a caller and supplies random greeting and farewell phrases.
 */
package au.com.miritra.biopad.bp800.Util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import au.com.miritra.biopad.bp800.Interfaces.TaskCompleted;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Starts a TextToSpeech engine on construction. When the engine has initialised, onInit hands this
 * object to the callback, which can then Say text. Say does nothing unless initialisation succeeded.
 */
public class TTS implements TextToSpeech.OnInitListener
{
    @Override
    public void onInit(int status) {
        // cb runs whatever the status, so it is called even when initialisation failed.
        isReady = (status == TextToSpeech.SUCCESS);
        cb.Callback(this);
    }

    public void Say(String lastText)
    {
        if (isReady) {
            // QUEUE_ADD appends to speech already queued instead of cutting it off.
            tts.speak(lastText, TextToSpeech.QUEUE_ADD, null, null);
        }
    }


    private boolean isReady=false;
    private TextToSpeech tts;
    private ArrayList<String> Greetings = new ArrayList<>();
    private ArrayList<String> Farewells = new ArrayList<>();
    private TaskCompleted cb = null;
    private final WeakReference<Context> ctx;
    public TTS(Context context, TaskCompleted callback)
    {
        ctx = new WeakReference<Context>(context);
        cb = callback;
        tts = new TextToSpeech(context, this);
        Greetings.add("Hello");
        Greetings.add("Welcome");
        Farewells.add("Goodbye");
        Farewells.add("See you soon");
    }


    /**
     * Picks one of the two greetings with equal odds, using a fresh Random on each call;
     * GetRandomFarewell works the same way over the farewells.
     */
    public String GetRandomGreeting()
    {
        Random rnd = new Random();
        return Greetings.get(rnd.nextInt(Greetings.size()));
    }

    public String GetRandomFarewell()
    {
        Random rnd = new Random();
        return Farewells.get(rnd.nextInt(Farewells.size()));
    }



}
