/*
 * Drives one fingerprint module through static state shared by the whole process. Init creates the
 * FingerprintModule, gives it the Handler below and powers it on. The module then posts numbered
 * events to that Handler, which turns each into a Constants code and passes it to every scan and
 * registration listener through FPMessage.Payload. Listen starts one capture, and its progress
 * comes back only through the Handler. Init must run before any method that uses fpModule, because
 * the field is null until then.
 */
package au.com.miritra.biopad.bp800.FP;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import au.com.miritra.biopad.bp800.Util.MyLog;

import com.dalvevio.fpdevice.FingerprintModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;


public class FP3Controller {

    /**
     * Held weakly so this static field does not keep the Context alive; Init dereferences it at
     * once when handing it to the module.
     */
    private static WeakReference<Context> ctx;

    private static FingerprintModule fpModule;

    private static Thread listenThread;
    private static Thread regThread;

    /**
     * Both lists are public and unsynchronised; the Handler walks them on its Looper thread, so
     * adding from another thread while events arrive can break the iteration.
     */
    public static ArrayList<FPListener> scanListeners = new ArrayList<>();

    public static ArrayList<FPListener> regListeners = new ArrayList<>();

    /**
     * isOpened becomes true only on device status 0 and false on detach.
     */
    private static boolean isOpened = false;
    private static boolean isWorking = false;

    private static byte[] bmpdata = new byte[256 * 360 + 1078];
    private static int[] bmpsize = new int[1];
    private static byte[] refdata = new byte[512];
    private static int[] refsize = new int[1];
    private static byte[] matdata = new byte[512];
    private static int[] matsize = new int[1];

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so that thread needs a Looper or class initialisation throws.
     */
    private static Handler threadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Do not merge with Fingerprint

            MyLog.Debug("FP3 " + "ThreadHandler Entered");

            // Used only to hold the translated code; what starts at 0, which means nothing is
            // forwarded, as happens for "Device Attached" and for unknown event numbers.
            Message sendMessage = new Message();

            switch (msg.what) {
                case 1: // device status, detail in arg1
                    switch (msg.arg1) {
                        case 0:
                            MyLog.Debug("FP3 " + "Device OK");
                            isOpened = true;
                            sendMessage.what =  Constants.DEV_OK;
                            break;
                        case 1:
                            MyLog.Debug("FP3 " + "Device Attached");
                            break;
                        case 2:
                            MyLog.Debug("FP3 " + "Device Detached");
                            // Both flags are cleared and the device is closed before listeners are
                            // told, so a listener reacting to the detach sees the closed state.
                            // Each listener then gets "Device Detached" and also the "FP3 Message"
                            // with DEV_DETACHED.
                            isOpened = false;
                            isWorking = false;
                            fpModule.CloseDevice();

                            sendMessage.what = Constants.DEV_DETACHED;

                            for (FPListener l : scanListeners) {
                                l.fpMessage.Payload("Device Detached", null);
                            }
                            for (FPListener l : regListeners) {
                                l.fpMessage.Payload("Device Detached", null);
                            }

                            break;
                        // Any status other than 0, 1 or 2 counts as a device failure.
                        default:
                            MyLog.Debug("FP3 " + "Device Failure");
                            sendMessage.what =  Constants.DEV_FAILED;
                            break;
                    }
                    break;
                case 2:
                    MyLog.Debug("FP3 " + "FP Place Finger");
                    sendMessage.what = Constants.FP_PLACE_FINGER;
                    break;

                case 3:
                    MyLog.Debug("FP3 " + "FP Lift Finger");
                    sendMessage.what = Constants.FP_LIFT_FINGER;
                    break;

                // For events 4, 5 and 6, arg1 equal to 1 means success and any other value means
                // failure.
                case 4:
                    if (msg.arg1 == 1) {
                        MyLog.Debug("FP3 " + "FP Capture OK");
                        sendMessage.what = Constants.FP_CAPTURE_OK;
                    } else {
                        MyLog.Debug("FP3 " + "FP Capture Failure");
                        sendMessage.what = Constants.FP_CAPTURE_FAIL;
                    }

                    break;

                case 5:
                    if (msg.arg1 == 1) {
                        MyLog.Debug("FP3 " + "FP Template OK");
                        sendMessage.what = Constants.FP_TEMPLATE_OK;
                    } else {
                        MyLog.Debug("FP3 " + "FP Template Failure");
                        sendMessage.what = Constants.FP_TEMPLATE_FAIL;
                    }

                    break;
                case 6:
                    if (msg.arg1 == 1) {
                        MyLog.Debug("FP3 " + "FP Enrol OK");
                        sendMessage.what = Constants.FP_ENROL_OK;
                    } else {
                        MyLog.Debug("FP3 " + "FP Enrol Failure");
                        sendMessage.what = Constants.FP_ENROL_FAIL;
                    }
                    break;
                case 7:
                    MyLog.Debug("FP3 " + "FP New Image");
                    sendMessage.what = Constants.FP_NEW_IMAGE;
                    break;
                case 8:
                    MyLog.Debug("FP3 " + "FP TIMEOUT!");

                    sendMessage.what = Constants.FP_TIMEOUT;
                    break;
                default:
                    break;
            }

            // Every translated event reaches the listeners as "FP3 Message" with its Constants
            // value.
            if (sendMessage.what != 0) {
                for (FPListener l : scanListeners) {
                    l.fpMessage.Payload("FP3 Message", sendMessage.what);
                }
                for (FPListener l : regListeners) {
                    l.fpMessage.Payload("FP3 Message", sendMessage.what);
                }
            }
        }
    };

    /**
     * The module is given the Handler before PowerSwitch(true), so events raised while powering up
     * go to the Handler.
     */
    public static void Init(Context context) {
        ctx = new WeakReference<>(context);
        fpModule = new FingerprintModule();
        fpModule.InitMatch();

        fpModule.SetContextHandler(ctx.get(), threadHandler);

        fpModule.SetUpImage(true);

        fpModule.PowerSwitch(true);
    }

    /**
     * Deduplicates by id: a listener whose id equals one already stored is ignored, not swapped
     * in, so the first registration for an id is the one kept.
     */
    public static void AddScanListener(FPListener listener) {
        boolean shouldAdd = true;
        for (FPListener l : scanListeners) {
            if (l.id.equals(listener.id)) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            scanListeners.add(listener);
        }
    }

    public static void AddRegListener(FPListener listener) {
        boolean shouldAdd = true;
        for (FPListener l : regListeners) {
            if (l.id.equals(listener.id)) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            regListeners.add(listener);
        }
    }

    /**
     * The context argument is not used; CaptureImage returns at once, and place-finger, capture
     * and template results arrive as Handler events.
     */
    public static void Listen(final Context context) {
        fpModule.CaptureImage();
    }

    /**
     * Interrupts only when listenThread has been set; with a null thread the call does nothing.
     */
    public static void StopListen() {
        if (listenThread != null) {
            listenThread.interrupt();
        }
    }

    /**
     * The thread sleeps in 10 ms steps until it is interrupted, and then it ends.
     */
    public static void Register(final Context context) {
        regThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        regThread.start();
    }

    /**
     * Register must have run first, because regThread is null until then and this call would
     * throw.
     */
    public static void StopRegister() {
        regThread.interrupt();
    }

    /**
     * Passes straight to the module; keep it paired with FPOnPause so resume and pause calls stay
     * balanced.
     */
    public static void FPOnResume(){
        fpModule.ResumeRegister();
    }

    public static void FPOnPause() {
        fpModule.PauseUnRegister();
    }

}
