/*
 * Finds a card reader among the serial ports and relays reads to registered ThreadMessage
 * listeners through a Handler. Init opens every port at 9600 baud. Unless /dev/ttyMT1 is among
 * them, it keeps the handle whose version query returns 0, sets that handle's mode and posts
 * INIT_SUCCESSFUL or INIT_FAILED; when /dev/ttyMT1 is present it posts DEVICE_NOT_PRESENT. Listen
 * needs a successful Init, then polls the chosen handle once a second and posts each read as a
 * CardScanData. All state is static.
 */
package au.com.miritra.biopad.bp800.Card;

import Lib.Reader.MT.Function;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import android_serialport_api.SerialPortFinder;

import au.com.miritra.biopad.bp800.BO.CardScanData;
import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.MyLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Generic manager controller for Card Readers.
 */
public class GenericCardController1 {
    private static WeakReference<Context> ctx;
    private static Function func;
    public static final int MESSAGE_DEFAULT = 1;
    public static final int CARD_SCANNED = 2;
    public static final int INIT_SUCCESSFUL = 3;
    public static final int INIT_FAILED = 4;
    public static final int DEVICE_NOT_PRESENT = 5;

    private static ArrayList<ThreadMessage> listeners = new ArrayList<> ();

    private static boolean shouldListen = false;
    /**
     * Set only by a successful Init and never cleared; Listen does nothing while it is false.
     */
    private static boolean initSuccess = false;

    /**
     * -1 means no reader has been chosen. Init does not reset it, so on a repeat Init a handle
     * from an earlier run still counts as found.
     */
    private static int deviceHandle = -1;

    public static void Init(Context context){
        ctx = new WeakReference<>(context);

        // The cast requires an Activity, so any other Context throws ClassCastException; messages
        // the library sends to this Handler are ignored.
        func = new Function((Activity) ctx.get(), new Handler() {
            // Message Handler for Function use
            @Override
            public void handleMessage(Message msg) {

            }

        });

        SerialPortFinder spf = new SerialPortFinder();
        ArrayList<Integer> handles = new ArrayList<>();
        boolean shouldTry = true;
        // The /dev/ttyMT1 check does not skip that path: lc_init_ex still runs on it and on every
        // other path.
        for (String path : spf.getAllDevicePath()){
            if (path.equals("/dev/ttyMT1")){
                shouldTry = false;
            }
            int handle = func.lc_init_ex(1, path.toCharArray(), 9600);
            // -1 marks a failed open; every other handle is kept for probing.
            if (handle != -1){
                handles.add(handle);
            }
        }

        if(shouldTry){
            for (int handle : handles){
                char[] version = new char[128];
                int ver = func.lc_getver(handle, version);
                // If several handles answer 0, the last one wins: when handles [3, 5] both answer,
                // deviceHandle ends as 5.
                if (ver == 0){
                    deviceHandle = handle;
                }
            }

            if (deviceHandle != -1){
                func.lc_setReaderMode(deviceHandle, (byte) 3);
                initSuccess = true;
                SendMessage(INIT_SUCCESSFUL, null);
            } else{
                SendMessage(INIT_FAILED, null);
            }
        }else {
            // Reached whenever /dev/ttyMT1 is listed; the opened handles are neither probed nor
            // stored.
            SendMessage(DEVICE_NOT_PRESENT, null);
        }
    }

    public static void Listen(){
        // Without a successful Init this returns silently, starting no thread and sending no
        // message.
        if (initSuccess){
            shouldListen = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The buffers are allocated once per thread and reused on every pass; rlen[0]
                    // sets how many bytes of rData are converted.
                    byte[] rData = new byte[128];
                    int[] rlen = new int[2];
                    while (shouldListen){


                        func.lc_getAutoReturnedData(deviceHandle, rData, rlen);
                        String value = "";
                        String decVal = "";

                        // Each byte adds two hex digits and a decimal of at least two digits: the
                        // bytes 0x0A and 0xFF give value "0aff" and decVal "10255".
                        for(int i = 0; i < rlen[0]; i++){
                            value += byteToHexString(rData[i]);
                            decVal += byteToDecString(rData[i]);
                        }

                        // This is a reference comparison. When rlen[0] is 0, both variables still
                        // hold the same "" literal and nothing is sent; any appended result is a
                        // new object, so a read of one or more bytes is sent.
                        if(value != "" && decVal != ""){
                            MyLog.Debug("Scanned value: " + value);
                            // revHexData is left null.
                            CardScanData csd = new CardScanData();
                            csd.decData = decVal;
                            csd.hexData = value;
                            SendMessage(CARD_SCANNED, csd);
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }

    }

    /**
     * The thread notices on its next check, after up to one sleep, so a quick Listen call can
     * leave the old thread running beside a new one.
     */
    public static void StopListen(){
        shouldListen = false;
    }

    /**
     * A listener added twice receives each message twice; each RemoveListener call removes one
     * copy.
     */
    public static void AddListener(ThreadMessage listener){
        listeners.add(listener);
    }

    public static void RemoveListener(ThreadMessage listener){
        listeners.remove(listener);
    }

    /**
     * Bound to the Looper of the thread that loads the class; listeners run there, and adding or
     * removing a listener from inside Payload throws ConcurrentModificationException.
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
     * obj is null except for CARD_SCANNED, which carries a CardScanData.
     */
    private static void SendMessage(int what, Object data){
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        threadHandler.sendMessage(msg);
    }

    // Helper Methods

    /**
     * Converts a byte to a two-digit hex string
     */
    private static String byteToHexString(byte mByte)
    {
        String hexStr;
        // Masking first maps a negative byte into 0–255, so -1 gives "ff" rather than "ffffffff";
        // 10 gives "a", which is then padded to "0a".
        hexStr = Integer.toHexString(mByte & 0xff);

        if (hexStr.length() == 1)
            hexStr = "0" + hexStr;

        return hexStr;
    }

    private static String byteToDecString(byte mByte){
        String decStr;
        // Pads only to two digits, so the width varies: 7 gives "07", 42 stays "42" and 200 gives
        // "200".
        decStr = Integer.toString(mByte & 0xff);

        if (decStr.length() == 1)
            decStr = "0" + decStr;

        return decStr;
    }

}
