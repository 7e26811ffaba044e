/*
 * Drives one fingerprint scanner through static state shared by the whole app. OpenDevice powers
 * the scanner on, opens it and initializes Bione against a database in the app's files directory.
 * After that, Listen or Register starts a background thread that polls capture about every 10 ms
 * and posts each new finger press to a Handler, which hands it to the scan or register listeners.
 * The remaining helpers turn a captured image into a feature, a bitmap, a template built from
 * three features, an enrolment or an identification result. Init must run before the threads or
 * the bitmap helper, and OpenDevice must run before any scanner use.
 */
package au.com.miritra.biopad.bp800.FP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.MyLog;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * All state is static, so the whole app shares one scanner, one set of listeners and one capture
 * state. Listeners stay registered until removed.
 */
public class OrigFBController {
    /**
     * Held weakly so this static field does not keep the Context alive; get() yields null once it
     * has been collected.
     */
    public static WeakReference<Context> context;
    /**
     * Scan listeners receive the ready-state message and the listen thread's detections; register
     * listeners receive only the register thread's detections.
     */
    private static ArrayList<FPMessage> listenListeners = new ArrayList<FPMessage>();
    private static ArrayList<FPMessage> registerListeners = new ArrayList<FPMessage>();

    /**
     * ArrayList allows duplicates, so adding the same listener twice delivers every message to it
     * twice.
     */
    public static void AddScanListener(FPMessage listener) {
        OrigFBController.listenListeners.add(listener);
    }

    /**
     * Removes only the first matching entry.
     */
    public static void RemoveScanListener(FPMessage listener) {
        OrigFBController.listenListeners.remove(listener);
    }

    public static void AddRegListener(FPMessage listener) {
        OrigFBController.registerListeners.add(listener);
    }

    /**
     * Must be called before Listen, Register or GetBitmapFromFingerprintData, which all read the
     * context through get().
     */
    public static void Init(Context ctx) {
        context = new WeakReference<Context>(ctx);
    }

    /**
     * Fetched lazily on the first OpenDevice and reused on later calls.
     */
    private static FingerprintScanner mScanner = null;

    /**
     * True only when all three steps of OpenDevice return 0; set false when any of them fails.
     */
    public static boolean ScannerReady = false;
    private static int error;
    /**
     * Relative name; OpenDevice joins it onto the app's files directory.
     */
    private static String fpDatabasePath = "fp.db";

    /**
     * These two flags stop a second Listen or Register call from starting another thread while one
     * runs; StopListen and StopRegister clear them.
     */
    private static boolean isListening = false;
    private static boolean isRegistering = false;
    /**
     * Shared by both capture threads: it stays true while a finger remains on the sensor, so a
     * press is reported once rather than on every 10 ms poll.
     */
    private static boolean hasDetected = false;
    /**
     * StopListenMusic clears it, and the next new press sets it again.
     */
    private static boolean shouldKeepLooping = true;
    private static Thread listenThread;
    private static Thread regThread;
    private static FingerprintImage currentFingerprint;

    /**
     * A Handler built with no Looper argument binds to the thread that initializes this class, so
     * listener callbacks run there and not on the capture threads.
     */
    private static Handler threadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The listen thread posts its captures with what == 1 for the scan listeners, and the
            // register thread with what == 2 for the register listeners.
            if (msg.what == 1) {//Result = FingerprintImage
                for (FPMessage m : OrigFBController.listenListeners) {
                    m.Payload("FINGERPRINT DETECTED", msg.obj);
                }
            } else if (msg.what == 2) {
                for (FPMessage m : OrigFBController.registerListeners) {
                    m.Payload("FINGERPRINT DETECTED", msg.obj);
                }
            }
        }
    };

    /**
     * Each step runs only when the previous one returned 0, and the first nonzero code is logged
     * as text; for example, -1012 from powerOn logs "FPScanner ERROR: Device Not Found".
     */
    public static void OpenDevice(Context ctx) {
        if (mScanner == null) {
            mScanner = FingerprintScanner.getInstance();
        }

        error = mScanner.powerOn();
        if (error == 0) {
            MyLog.Debug("Power On successful");
            error = mScanner.open();
            if (error == 0) {
                MyLog.Debug("Scanner is OPEN");
                //Setup Bione
                error = Bione.initialize(ctx, ctx.getFilesDir() + "/" + fpDatabasePath);
                if (error == 0) {
                    ScannerReady = true;
                    MyLog.Debug("Bione Init Successful");
                    //Here we have a fully functioning Bione scanner so we can anounce the scanner state changed
                    SendMessageToListeners("FPScanner ReadyState Changed", OrigFBController.ScannerReady);
                } else {
                    MyLog.Debug("FPScanner ERROR: " + GetErrorMessage(error));
                    OrigFBController.ScannerReady = false;
                }
            } else {
                MyLog.Debug("FPScanner ERROR: " + GetErrorMessage(error));
                OrigFBController.ScannerReady = false;
            }
        } else {
            MyLog.Debug("FPScanner ERROR: " + GetErrorMessage(error));
            OrigFBController.ScannerReady = false;
        }
    }

    /**
     * Undoes OpenDevice in reverse order; mScanner must already have been set by OpenDevice.
     */
    public static void CloseDevice() {
        mScanner.close();
        mScanner.powerOff();
        Bione.exit();
        MyLog.Debug("FPScanner is closed");
    }

    /**
     * Calls the scan listeners directly on the caller's thread, not through the Handler.
     */
    private static void SendMessageToListeners(String message, Object data) {
        for (FPMessage m : OrigFBController.listenListeners) {
            m.Payload(message, data);
        }
    }

    public static void Listen() {
        if (!isListening) {
            isListening = true;
            listenThread = new Thread() {
                @Override
                public void run() {
                    boolean shouldContinue = true;
                    // The context is read once, when the thread starts.
                    Context tCTX = OrigFBController.context.get();
                    OrigFBController.mScanner.prepare();
                    // The looping sound plays from a press until the finger is released or
                    // StopListenMusic is called.
                    MediaPlayer longSound = MediaPlayer.create(tCTX, R.raw.loop2);
                    longSound.setLooping(true);
                    while (shouldContinue) {
                        Message msg = new Message();
                        Result res = OrigFBController.mScanner.capture();
                        // -2005: no finger on the sensor
                        if (res.error == FingerprintScanner.NO_FINGER) {
                            // Release edge: the finger has left after a press was reported.
                            if (hasDetected) {
                                longSound.pause();
                                MyLog.Debug("Releasing");
                                hasDetected = false;
                            }
                        } else {
                            // Press edge: only the first capture of a press is reported and
                            // stored.
                            if (!hasDetected) {
                                // A new one-shot player is created on every press.
                                MediaPlayer scan = MediaPlayer.create(tCTX, R.raw.bing);
                                scan.start();
                                longSound.start();
                                shouldKeepLooping = true;
                                hasDetected = true;
                                MyLog.Debug("Finger Detected");
                                currentFingerprint = (FingerprintImage) res.data;
                                // what == 1 routes the image to the scan listeners.
                                msg.what = 1;
                                msg.obj = res.data;
                                threadHandler.sendMessage(msg);
                            }
                        }
                        // The interrupt from StopListen usually lands in this sleep; if it arrives
                        // during capture, the interrupt flag stays set and the next sleep throws
                        // at once, so the loop still ends.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            shouldContinue = false;
                            e.printStackTrace();
                        }
                        // Checked on every pass, so StopListenMusic silences a held finger within
                        // about one poll.
                        if(!shouldKeepLooping){
                            longSound.pause();
                        }
                    }
                    // Runs only after the loop ends through an interrupt.
                    longSound.release();
                }
            };
            listenThread.start();
        }
    }

    /**
     * Affects only the listen thread's looping sound; the next press sets the flag back to true.
     */
    public static void StopListenMusic() {
        shouldKeepLooping = false;
    }

    /**
     * The loop ends at its next sleep; listenThread must have been started by Listen.
     */
    public static void StopListen() {
        listenThread.interrupt();
        isListening = false;
    }

    /**
     * Polls the same way as Listen but plays no sound, and posts with what == 2 so that only
     * register listeners get the image.
     */
    public static void Register() {
        if (!isRegistering) {
            isRegistering = true;
            regThread = new Thread() {
                @Override
                public void run() {
                    boolean shouldContinue = true;
                    Context context = OrigFBController.context.get();
                    OrigFBController.mScanner.prepare();
                    while (shouldContinue) {
                        Message msg = new Message();
                        Result res = OrigFBController.mScanner.capture();
                        // -2005: no finger on the sensor
                        if (res.error == FingerprintScanner.NO_FINGER) {
                            if (hasDetected) {
                                MyLog.Debug("Reg Releasing");
                                hasDetected = false;
                            }
                        } else {
                            if (!hasDetected) {
                                shouldKeepLooping = true;
                                hasDetected = true;
                                MyLog.Debug("Reg Finger Detected");
                                currentFingerprint = (FingerprintImage) res.data;
                                msg.what = 2;
                                msg.obj = res.data;
                                threadHandler.sendMessage(msg);
                            }
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            shouldContinue = false;
                            e.printStackTrace();
                        }
                    }
                }
            };
            regThread.start();
        }
    }

    /**
     * The loop ends at its next sleep; regThread must have been started by Register.
     */
    public static void StopRegister() {
        regThread.interrupt();
        isRegistering = false;
    }

    /**
     * Expects a FingerprintImage; returns the feature bytes, or null when extractFeature reports a
     * nonzero error.
     */
    public static byte[] GetBioneFeature_FromFingerprint(Object data) {
        FingerprintImage fi = (FingerprintImage) data;
        Result res = Bione.extractFeature(fi);
        if (res.error == 0) {
            return (byte[]) res.data;
        } else {
            return null;
        }
    }

    /**
     * All the work happens in the condition: the short-circuit && assigns bitmap only when the
     * image is non-null, converts to BMP bytes and decodes. If any of these fails, the logo is
     * loaded instead.
     */
    public static Bitmap GetBitmapFromFingerprintData(Object fingerprintData) {
        Context ctx = OrigFBController.context.get();
        FingerprintImage fi = (FingerprintImage) fingerprintData;
        Bitmap bitmap;
        byte[] fpBmp;
        if (fi != null &&
                (fpBmp = fi.convert2Bmp()) != null &&
                (bitmap = BitmapFactory.decodeByteArray(fpBmp, 0, fpBmp.length)) != null) {
        }else{
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.r3_logo);
        }

        return bitmap;
    }

    /**
     * Always returns an enrolment; when makeTemplate fails, its fields keep whatever the
     * constructor set.
     */
    public static BioneEnrolment GetEnrolment(byte[] feature1, byte[] feature2, byte[] feature3) {
        BioneEnrolment enrolment;
        enrolment = new BioneEnrolment();
        Result res = Bione.makeTemplate(feature1, feature2, feature3);
        if (res.error == 0) {
            byte[] template = (byte[]) res.data;
            enrolment.TemplateRawData = template;
            // With NO_CLOSE as the only flag, encodeToString uses the default line wrapping and
            // padding.
            enrolment.Base64EncodedTemplate = Base64.encodeToString(template, Base64.NO_CLOSE);
        } else {
            MyLog.Debug("Bione template failed");
        }

        return enrolment;
    }

    /**
     * Returns the id passed in when enrolment succeeded, else Bione's negative error code.
     */
    public static int Enroll(int idToUse, BioneEnrolment enrolment) {
        // For example, id 7 returns 7 on success, while a -2013 from enroll is logged as "Repeated
        // Enrollment" and returned as is.
        int ret = Bione.enroll(idToUse, enrolment.TemplateRawData);
        if (ret == 0) {
            MyLog.Debug("Bione Enrollment for ID: " + String.valueOf(idToUse) + " successful");
        } else {
            MyLog.Debug("Bione Enrollment failed: " + GetErrorMessage(ret));
            return ret;
        }
        return idToUse;
    }

    /**
     * Returns -1 for a null image or a failed extraction; otherwise it passes on Bione.identify's
     * result unchanged.
     */
    public static int IdentifyFingerprint(FingerprintImage data) {
        if (data != null) {
            Result res = Bione.extractFeature(data);
            if (res.error == 0) {
                return Bione.identify((byte[]) res.data);
            } else {
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Maps known status codes to text; any code not listed falls through to the default message.
     */
    public static String GetErrorMessage(int error) {
        switch (error) {
            case 0:
                return "OK";
            //错误码定义
            case -1001:
                return "Wrong Connection";
            case -1000:
                return "Operation Failed";
            case -1002:
                return "Device Busy";
            case -1003:
                return "Device Not Opened";
            case -1004:
                return "Timeout";
            case -1005:
                return "No Permission";
            case -1006:
                return "Wrong Parameter";
            case -1007:
                return "Decoding Error";
            case -1008:
                return "Init Failed";
            case -1009:
                return "Unknown Error - Geeze thanks!";
            case -1010:
                return "Not Supported";
            case -1011:
                return "Not Enough Memory";
            case -1012:
                return "Device Not Found";
            case -1013:
                return "Device ReOpen";


            case -2010:
                return "Library Missing";
            case -2011:
                return "Algorithm is Uninitialised";
            case -2012:
                return "Algorithm is Reinitialised";
            case -2013:
                return "Repeated Enrollment";
            case -2014:
                return "Not Enrolled";

            case -2002:
                return "Bad Image";
            case -2001:
                return "Invalid Feature Data";
            case -2000:
                return "Algorithm Init Failed";
            case -2005:
                return "No Finger";
            case -2004:
                return "Low Point";
            case -2003:
                return "Not Matched";
            case -2006:
                return "No Result";
            case -2007:
                return "Out of Bounds";
            case -2008:
                return "Database is Full";

            default:
                return "Other Error - Geeze thanks!";
        }
    }

}
