/*
 * Drives a serial card reader through CardManager and relays its events to registered
 * ThreadMessage listeners. Init builds and starts the reader and posts INIT_SUCCESS or
 * INIT_FAILURE. Listen then starts a background thread that requests a card on each pass and posts
 * CARD_SCANNED with a hex string, or BAD_SCAN. All state is static, so the class serves one reader
 * per process, Init must run before Listen, and every event reaches listeners through one Handler.
 */
package au.com.miritra.biopad.bp800.Card;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.MyLog;

import cn.com.ekemp.baselib.serialport.Config;
import cn.com.ekemp.baselib.serialport.DataCallback;
import cn.com.ekemp.baselib.util.Utils;
import cn.com.ekemp.cardlib.CardManager;
import cn.com.ekemp.cardlib.Operation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CardController4 {
    /**
     * Weak, so that the static field does not keep the passed Context alive.
     */
    private static WeakReference<Context> ctx;
    /**
     * Set by Init; the Listen thread dereferences it, so calling Listen before Init throws a
     * NullPointerException.
     */
    private static CardManager mOperation;
    /**
     * Sent as Message.what. The value 2 means CARD_SCANNED here but INIT_FAILED in
     * CardMessageType, so a listener must know which source it joined.
     */
    public static final int INIT_SUCCESS = 1;
    public static final int CARD_SCANNED = 2;
    public static final int BAD_SCAN = 3;
    public static final int INIT_FAILURE = 4;

    /**
     * The reader is always opened on /dev/ttyMT1 at 115200 baud.
     */

    private static ArrayList<ThreadMessage> listeners = new ArrayList<> ();

    /**
     * Loop condition for the polling thread; Listen sets it and StopListen clears it.
     */
    private static boolean shouldListen = false;

    public static void Init(Context context){
        ctx = new WeakReference<>(context);

        Config config = new Config("/dev/ttyMT1",115200);
        config.setTimeout(1000);
        mOperation = new CardManager(config);
        // This callback only logs the received bytes; scans reach listeners through the
        // findCardTypeA callbacks in Listen instead.
        mOperation.setDataCallback(new DataCallback() {
            @Override
            public void onDataReceived(byte[] data, int size) {
                MyLog.Debug("Callback Fired");
                String code = Utils.byteArray2HexString(data, true, true, 0, size);
                MyLog.Debug("Code: " + code);
            }
        });
        // Starts false, so an UnsatisfiedLinkError from the native library falls through to the
        // INIT_FAILURE branch.
        boolean ok = false;
        try {
            ok = mOperation.initStart();
        }
        catch(UnsatisfiedLinkError ule){
            // Native reader library unavailable; treated as an init failure
        }

        if (ok) {
            // Queued rather than delivered directly; listeners are called later on the Handler's
            // thread.
            SendMessage(INIT_SUCCESS, null);
            MyLog.Debug("Card Reader Started Successfully");

            // The version query only logs, with every occurrence of a fixed marker string removed;
            // its result is neither stored nor used to change ok.
            mOperation.getVersionTypeA(new Operation.Callback() {
                @Override
                public void onSuccess(byte[] bytes) {
                    MyLog.Debug("get version onSuccess: ");
                    MyLog.Debug("Get Version Success :" + new String(bytes).replace("EKEMP", ""));
                }

                @Override
                public void onFailure(byte[] bytes) {
                    MyLog.Debug("get version onFailure: ");
                    MyLog.Debug("Get Version Failure");
                }

                @Override
                public void onTimeout() {
                    MyLog.Debug("get version onTimeout: ");
                    MyLog.Debug("Get Version Timeout");
                }
            });
        }else{
            SendMessage(INIT_FAILURE, null);
            MyLog.Debug("Card Reader Failure");
        }
    }

    /**
     * Each call starts a new thread, so calling it while a thread is already running leaves two
     * threads polling and posting duplicate events.
     */
    public static void Listen(){
        MyLog.Debug("Entering Listen for Card Scanner");
        shouldListen = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (shouldListen){
                    mOperation.findCardTypeA(new Operation.Callback() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String value = Utils.byteArray2HexString(bytes);
                            String decVal = Utils.byteToASCIIString(bytes);
                            MyLog.Debug("Hex Code: " + value);
                            MyLog.Debug("Dec Code: " + decVal);
                            // The payload has the same hex form as value; decVal is computed only
                            // for the log.
                            SendMessage(CARD_SCANNED, Utils.byteArray2HexString(bytes));
                        }

                        @Override
                        public void onFailure(byte[] bytes) {
                            // A failed read is reported with a null payload.
                            SendMessage(BAD_SCAN, null);
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout sends nothing, so listeners see no event for an empty
                            // read.
                            MyLog.Debug("Timed out");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Only clears the flag; the thread exits after its current pass and sleep. A Listen call made
     * before then sets the flag again, so the old thread keeps running alongside the new one.
     */
    public static void StopListen(){
        shouldListen = false;
    }

    /**
     * Duplicates are allowed: a listener added twice gets every message twice, and each
     * RemoveListener call drops one copy.
     */
    public static void AddListener(ThreadMessage listener){
        listeners.add(listener);
    }

    public static void RemoveListener(ThreadMessage listener){
        listeners.remove(listener);
    }

    /**
     * Created by the no-argument constructor when the class loads, so it binds to that thread's
     * Looper and throws if that thread has none; every Payload call runs on that thread.
     */
    private static Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (ThreadMessage m : listeners) {
                m.Payload(msg.what, msg.obj);
            }
        }
    };

    /**
     * A fresh Message for each event: what carries one of the codes above and obj carries the
     * payload or null.
     */
    private static void SendMessage(int what, Object data){
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        threadHandler.sendMessage(msg);
    }
}
