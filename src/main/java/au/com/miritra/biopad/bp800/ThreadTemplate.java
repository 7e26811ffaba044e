/*
 * Listen starts a background thread that, while shouldListen stays true, posts a code 1 message
 * carrying "Listening" once per second. Each message goes through a static Handler to every
 * listener in the order they were added. StopListen clears the flag, so the loop ends within one
 * sleep. Each Listen call starts another thread.
 */
package au.com.miritra.biopad.bp800;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThreadTemplate {

    private static WeakReference<Context> ctx;

    private static final int MESSAGE_DEFAULT = 1;
    private static ArrayList<ThreadMessage> listeners = new ArrayList<ThreadMessage>();
    private static boolean shouldListen = false;

    public static void Init(Context context) {
        ctx = new WeakReference<>(context);
    }

    public static void Listen() {
        shouldListen = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (shouldListen) {
                    SendMessage(MESSAGE_DEFAULT, "Listening");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    public static void StopListen() {
        shouldListen = false;
    }
    public static void AddListener(ThreadMessage listener) {
        listeners.add(listener);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so
     * listeners run on that thread.
     */
    private static Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for(ThreadMessage m: listeners)
                m.Payload(msg.what, msg.obj);
        }
    };

    /**
     * Posting through the handler moves delivery off the listening thread.
     */
    private static void SendMessage(int what, Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        threadHandler.sendMessage(msg);
    }

}
