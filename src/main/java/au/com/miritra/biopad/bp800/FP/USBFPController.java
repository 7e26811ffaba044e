/*
 * Drives a USB fingerprint reader through an OTG_KEY handle held in static state. Init stores a
 * weak context, gets the UsbManager and registers a receiver for attach and detach broadcasts.
 * OpenDevice then finds the reader, opens it and sets the next free template slot from the
 * reader's index table. Listen and Register each start a polling thread that captures images every
 * 10 ms, writes them to a private bitmap file through WriteBmp, builds features in the reader's
 * char buffers, and posts results to threadHandler, which notifies the listener lists or shows
 * dialogs. Call Init before OpenDevice, and OpenDevice before Listen, Register or ClearAll, since
 * those use msyUsbKey.
 */
package au.com.miritra.biopad.bp800.FP;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import au.com.miritra.biopad.bp800.FP.fp2.OTG_KEY;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.MyLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the controller for talking with a fingerprint reader
 */
public class USBFPController {

    /**
     * Action of the permission PendingIntent built in Init; mUsbReceiver's filter does not include
     * it, so the permission reply is not handled here.
     */
    private static final String ACTION_USB_PERMISSION = "com.synochip.demo.OTG_DEMO";
    private static UsbManager mUsbManager;
    private static UsbDevice mDevice = null;
    private static PendingIntent mPermissionIntent;
    /**
     * Null until OpenDevice creates it, and reset to null when the device detaches.
     */
    private static OTG_KEY msyUsbKey;
    private static final int CNT_LINES = 11;
    private static final int MAX_LINES = 12;
    /**
     * Passed as the address argument to every reader call; as an int literal this is -1.
     */
    private static final int DEV_ADDR = 0xffffffff;
    private static final int PS_OK = 0x00;
    private static final int PS_NO_FINGER = 0x02;


    private static Thread listenThread;
    private static Thread regThread;

    /**
     * Weak, so holding the context here does not keep it alive; get() can return null once the
     * context is collected.
     */
    private static WeakReference<Context> ctx;

    /**
     * Message codes sent to threadHandler.
     */
    private static final int foundFingerprintMatch = 1;
    private static final int noMatchingFingerprint = 2;
    private static final int finger1Scanned = 3;
    private static final int finger2Scanned = 4;
    private static final int badScan = 5;
    private static final int maxFingerPrints = 6;
    private static final int badSave = 7;
    private static final int registrationSuccessful = 8;
    private static final int charBufferAvailable = 9;


    private static int thread_i = 0;
    private static int thread_sum = 0;

    /**
     * Ids of the reader's two feature buffers. Registration builds one template from buffer A and
     * buffer B, and Listen searches with buffer A.
     */
    private static int CHAR_BUFFER_A = 0x01;
    private static int CHAR_BUFFER_B = 0x02;

    /**
     * Next slot that Register stores a template into. OpenDevice sets it from the index table, and
     * only a successful store advances it.
     */
    private static int fingerCnt = 0;

    /**
     * Key passed to CloseCard on detach; OpenDevice copies it from phKey after a successful
     * UsbOpen.
     */
    private static int mhKey = 0;
    /**
     * Relative name in the app's private files directory. WriteBmp replaces it on every call and
     * the polling threads open it by the same name.
     */
    private static String imagePath = "finger.bmp";
    private static int IMAGE_X = 256;
    private static int IMAGE_Y = 288;

    /**
     * Plain lists added to by callers and iterated in threadHandler, so change them on the
     * handler's thread. Duplicates are allowed and each copy receives every payload.
     */
    private static ArrayList<FPMessage> listenListeners = new ArrayList<>();
    private static ArrayList<FPMessage> registerListeners = new ArrayList<>();

    /**
     * Listeners get a match message whose payload is the matched slot id as an Integer.
     */
    public static void AddScanListener(FPMessage listener) {
        listenListeners.add(listener);
    }

    public static void AddRegListener(FPMessage listener) {
        registerListeners.add(listener);
    }

    /**
     * Removes one occurrence; a listener added twice must be removed twice.
     */
    public static void RemoveScanListener(FPMessage listener) {
        listenListeners.remove(listener);
    }

    public static void RemoveRegListener(FPMessage listener) {
        registerListeners.remove(listener);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that initializes this class, so
     * listener callbacks and dialogs run there and not on the polling threads.
     */
    private static Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case foundFingerprintMatch:
                    for (FPMessage m : listenListeners) {
                        // msg.obj is the Integer slot id taken from fingerId[0] in Listen.
                        m.Payload("New Fingerprint Data Available", msg.obj);
                    }
                    break;
                case noMatchingFingerprint:
                    MyLog.Debug("No matches");
                    // Uses the context from Init; when the weak reference has been cleared,
                    // ctx.get() passes null.
                    Common.customDialog(ctx.get(), null, "Unrecognised fingerprint - try again");
                    break;
                case finger1Scanned:
                    for (FPMessage m : registerListeners) {
                        m.Payload("Finger 1 Scanned", msg.obj);
                    }

                    break;
                case finger2Scanned:
                    for (FPMessage m : registerListeners) {
                        m.Payload("Finger 2 Scanned", msg.obj);
                    }
                    break;
                case badScan:
                    MyLog.Debug("Bad Scan");
                    Common.customDialog(ctx.get(), null, "Bad Scan... please try again!");
                    break;
                case maxFingerPrints:
                    MyLog.Debug("Max Fingerprints");
                    Common.customDialog(ctx.get(), null, "I'm sorry but you have no more space available on this scanner.");
                    break;
                case badSave:
                    MyLog.Debug("Bad Save");
                    Common.customDialog(ctx.get(), null, "I'm sorry but the scanner failed to save. Please try again.");
                    break;
                case registrationSuccessful:
                    for (FPMessage m : registerListeners) {
                        m.Payload("Finger Registered Successfully", msg.obj);
                    }
                    break;
                case charBufferAvailable:
                    for (FPMessage m : registerListeners) {
                        m.Payload("Char Buffer Available", msg.obj);
                    }
                    break;
            }
        }
    };


    /**
     * Only detach changes state: it closes the card and clears msyUsbKey, so OpenDevice has to run
     * again before any reader call. The attach branch reads the device and keeps nothing.
     */
    private static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            UsbDevice device;
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (msyUsbKey != null) {
                    msyUsbKey.CloseCard(mhKey);
                    msyUsbKey = null;
                }
            }
        }
    };


    /**
     * The ctx parameter is not read. The thread uses the context stored by Init. Each call
     * replaces listenThread, so StopListen reaches only the latest thread.
     */
    public static void Listen(Context ctx) {
        listenThread = new Thread() {
            public void run() {
                Context tCTX = USBFPController.ctx.get();
                boolean run = true;
                while (run) {
                    // New buffer and Message on every pass, because a Message already handed to
                    // the handler must not be reused before it is processed.
                    byte[] fingerBuf = new byte[IMAGE_X * IMAGE_Y];
                    int[] fingerId = new int[1];
                    Message msg = new Message();
                    // Any result other than the no-finger code counts as a touch, error codes
                    // included.
                    if (msyUsbKey.PSGetImage(DEV_ADDR) != PS_NO_FINGER) {
                        if (WriteBmp(fingerBuf) == 0) {
                            FileInputStream bmpStream = null;
                            try {
                                bmpStream = tCTX.openFileInput(imagePath);
                            } catch (java.io.FileNotFoundException e) {
                            }

                            // The stream is opened only to confirm that WriteBmp left a readable
                            // file; its contents are not read here.
                            if (bmpStream == null) {
                                msg.what = badScan;
                                msg.obj = null;
                                threadHandler.sendMessage(msg);
                            } else {
                                // If feature generation fails, nothing is posted and the loop
                                // polls again.
                                if (msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_A) == PS_OK) {
                                    if (msyUsbKey.PSSearch(DEV_ADDR, CHAR_BUFFER_A, 0, 256, fingerId) == PS_OK) {
                                        msg.what = foundFingerprintMatch;
                                        msg.obj = fingerId[0];
                                        threadHandler.sendMessage(msg);
                                    } else {
                                        msg.what = noMatchingFingerprint;
                                        msg.obj = null;
                                        threadHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }

                    // The 10 ms sleep is also where the loop ends: an interrupt throws
                    // InterruptedException here, or on the next sleep if it came while the reader
                    // was busy, and clears run.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        run = false;
                        e.printStackTrace();
                    }
                }
            }
        };
        listenThread.start();
    }

    /**
     * Precondition: Listen has run, otherwise listenThread is null.
     */
    public static void StopListen() {
        listenThread.interrupt();
    }

    /**
     * Uses the context from Init, as Listen does. scanCount moves from 0 to 1 after a good first
     * scan and is never reset, so every later touch takes the second-scan branch until the thread
     * is stopped.
     */
    public static void Register(Context ctx) {

        regThread = new Thread() {

            public void run() {
                Context tCTX = USBFPController.ctx.get();
                boolean run = true;
                int scanCount = 0;
                while (run) {
                    byte[] fingerBuf = new byte[IMAGE_X * IMAGE_Y];
                    if (msyUsbKey.PSGetImage(DEV_ADDR) != PS_NO_FINGER) {
                        // Only this path uploads the image into fingerBuf. The raw bytes are sent
                        // to listeners first and then written as a bitmap.
                        if (msyUsbKey.PSUpImage(DEV_ADDR, fingerBuf) == PS_OK) {

                            // fingerBuf is allocated fresh on each pass, so the array handed to
                            // listeners is not overwritten by later captures.
                            Message msg10 = new Message();
                            msg10.what = charBufferAvailable;
                            msg10.obj = fingerBuf;
                            threadHandler.sendMessage(msg10);

                            if (WriteBmp(fingerBuf) == 0) {
                                // First touch: features go into buffer A, and the decoded bitmap
                                // is sent as finger1Scanned.
                                if (scanCount == 0) {
                                    if(msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_A) == 0){
                                        FileInputStream bmpStream = null;
                                        try {
                                            bmpStream = tCTX.openFileInput(imagePath);
                                        } catch (FileNotFoundException e) {
                                        }
                                        if (bmpStream == null) {
                                            final Message msg1 = new Message();
                                            msg1.what = badScan;
                                            msg1.obj = null;
                                            threadHandler.sendMessage(msg1);
                                        } else {
                                            Bitmap bitmap = BitmapFactory.decodeStream(bmpStream);
                                            Message msg2 = new Message();
                                            msg2.what = finger1Scanned;
                                            msg2.obj = bitmap;
                                            threadHandler.sendMessage(msg2);
                                            // Advanced only after a successful decode, so a bad
                                            // first scan is simply retried on the next touch.
                                            scanCount++;
                                        }
                                    }  else {
                                        Message msg3 = new Message();
                                        msg3.what = badScan;
                                        msg3.obj = null;
                                        threadHandler.sendMessage(msg3);
                                    }
                                } else if (scanCount == 1) {
                                    // Second touch: features go into buffer B and are combined by
                                    // PSRegModule; if that returns non-zero, nothing is posted and
                                    // the next touch retries this step.
                                    if(msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_B) == 0){

                                        FileInputStream bmpStream = null;
                                        try {
                                            bmpStream = tCTX.openFileInput(imagePath);
                                        } catch (java.io.FileNotFoundException e) {
                                        }

                                        if (bmpStream == null) {
                                            final Message msg4 = new Message();
                                            msg4.what = badScan;
                                            msg4.obj = null;
                                            threadHandler.sendMessage(msg4);
                                        } else {
                                            if(msyUsbKey.PSRegModule(DEV_ADDR) == 0) {

                                                // maxFingerPrints is reported only once fingerCnt is
                                                // above 256, and in that case nothing is stored.
                                                if (fingerCnt > 256) {
                                                    final Message msg5 = new Message();
                                                    msg5.what = maxFingerPrints;
                                                    msg5.obj = null;
                                                    threadHandler.sendMessage(msg5);
                                                } else {
                                                    Bitmap bitmap = BitmapFactory.decodeStream(bmpStream);
                                                    Message msg6 = new Message();
                                                    msg6.what = finger2Scanned;
                                                    msg6.obj = bitmap;
                                                    threadHandler.sendMessage(msg6);

                                                    // fingerCnt advances only when the store succeeds, so after a
                                                    // failed save the next touch uses the same slot.
                                                    if (msyUsbKey.PSStoreChar(DEV_ADDR, CHAR_BUFFER_A, fingerCnt) == 0) {
                                                        final Message msg14 = new Message();
                                                        msg14.what = registrationSuccessful;
                                                        msg14.obj = fingerCnt;
                                                        threadHandler.sendMessage(msg14);
                                                        fingerCnt++;
                                                    } else {
                                                        final Message msg7 = new Message();
                                                        msg7.what = badSave;
                                                        msg7.obj = null;
                                                        threadHandler.sendMessage(msg7);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        final Message msg8 = new Message();
                                        msg8.what = badScan;
                                        msg8.obj = null;
                                        threadHandler.sendMessage(msg8);
                                    }
                                }
                            }
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        run = false;
                        e.printStackTrace();
                    }
                }
            }
        };
        regThread.start();
    }

    public static void StopRegister() {
        regThread.interrupt();
    }

    /**
     * Must run before OpenDevice and the threads, since it sets ctx and mUsbManager. The accessory
     * actions are registered too, but the receiver ignores them.
     */
    public static void Init(Context ctxRef) {
        ctx = new WeakReference<>(ctxRef);

        mUsbManager = (UsbManager) ctxRef.getSystemService(Context.USB_SERVICE);
        // Flags of 0 and request code 0; this intent is what requestPermission broadcasts back.
        mPermissionIntent = PendingIntent.getBroadcast(ctxRef, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        ctxRef.registerReceiver(mUsbReceiver, filter);
    }


    /**
     * Empties the reader's store but leaves fingerCnt unchanged, so the next registration uses the
     * slot number computed earlier.
     */
    public static void ClearAll() {
        msyUsbKey.PSEmpty(DEV_ADDR);
    }

    public static void Enroll(byte[] feature1, byte[] feature2) {

    }

    /**
     * Picks the first attached device matching either of two vendor and product id pairs, opens
     * it, checks it with PSword, then sets fingerCnt from the index table.
     */
    public static void OpenDevice() {
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        boolean requestedUSBDevice = false;
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            // Permission is requested for the match every time; the loop stops at the first device
            // that matches.
            if (0x2109 == device.getVendorId() && 0x7650 == device.getProductId()) {
                mDevice = device;
                mUsbManager.requestPermission(mDevice, mPermissionIntent);
                requestedUSBDevice = true;
                break;
            }
            if (0x0453 == device.getVendorId() && 0x9005 == device.getProductId()) {
                mDevice = device;
                mUsbManager.requestPermission(mDevice, mPermissionIntent);
                requestedUSBDevice = true;
                break;
            }
        }
        // No matching reader attached: nothing changes.
        if (!requestedUSBDevice)
            return;

        // requestPermission is asynchronous, so if permission was not already granted this call
        // stops here, and OpenDevice must be called again after the user grants access.
        if (!mUsbManager.hasPermission(mDevice)) {
            MyLog.Debug("No Permission to access device");
            return;
        }

        try {
            msyUsbKey = null;
            // A constructor exception leaves msyUsbKey null, so later reader calls have no handle.
            msyUsbKey = new OTG_KEY(mUsbManager, mDevice);
            int[] phKey = new int[1];
            if (msyUsbKey.UsbOpen() == 0) {
                mhKey = phKey[0];
            }
        } catch (Exception e) {
            return;
        }

        // Returning early on a non-zero result leaves fingerCnt at its previous value.
        if (msyUsbKey.PSword() != 0)
            return;

        int[] index = new int[1];
        int[] len = new int[1];
        byte[] fingerid = new byte[256];
        // A failed index read also leaves fingerCnt unchanged.
        int t = getUserContent(index, fingerid, len);
        if(t != 0)
            return;

        // len, not index, tells an empty store apart from slot 0 in use, because getUserContent
        // reports a maximum of 0 in both cases.
        if (len[0] == 0) {
            MyLog.Debug("ID Starts From " + index[0]);
            fingerCnt = 0;
        } else {
            // The next slot is one past the highest used slot, whatever the gaps. Example: slots 0
            // and 2 used gives index 2, so fingerCnt becomes 3.
            index[0]++;
            MyLog.Debug("ID Starts From " + index[0]);
            fingerCnt = index[0];
        }
    }

    /**
     * Reads a 32-byte bitmap of used slots (32 × 8 = 256) and returns the highest used slot in
     * max[0], the count in len[0] and the slot numbers in fingerid. It returns -1 without touching
     * the outputs if the read fails.
     */
    public static int getUserContent(int[] max, byte[] fingerid, int[] len) {
        int[] index = new int[256];
        byte[] content = new byte[32];
        int i, j;
        int indexNum = 0;
        int indexMax = 0;

        int t = msyUsbKey.PSReadIndexTable(DEV_ADDR, 0, content);
        if (t != 0)
            return -1;
        byte b;
        // Bit j of byte i stands for slot i*8 + j, lowest bit first. Example: content[1] = 0x81
        // marks slots 8 and 15.
        for (i = 0; i < 32; i++) {
            b = content[i];
            int indexTemp = i * 8;
            if (b != 0) {
                byte bb = 1;
                for (j = 0; j < 8; j++) {
                    if (0 != (b & bb)) {
                        index[indexNum++] = indexTemp + j;
                        if (indexTemp + j > indexMax)
                            indexMax = indexTemp + j;
                    }
                    // At j = 7 the mask becomes (byte)0x80, which is -128. b is sign-extended the
                    // same way, so the AND still tests only bit 7.
                    bb = (byte) (bb << 1);
                }
            }
        }
        // Stays 0 when no bit is set, which is why callers also check len.
        max[0] = indexMax;
        len[0] = indexNum;
        // Slot numbers are narrowed to bytes, so slots 128 to 255 are stored as negative values.
        for (i = 0; i < indexNum; i++) {
            fingerid[i] = (byte) index[i];
        }
        return 0;
    }

    /**
     * Wraps IMAGE_X × IMAGE_Y grey pixels in a 1078-byte header and palette and writes the result
     * to imagePath. It returns 0 on success, -100 if the file cannot be opened, -101 if the write
     * fails and -102 if the close fails. Input must hold at least IMAGE_X × IMAGE_Y bytes, or the
     * arraycopy throws.
     */
    public static int WriteBmp(byte[] Input) {

        FileOutputStream fout;
        try {
            fout = ctx.get().openFileOutput(imagePath, Context.MODE_PRIVATE);
        } catch (java.io.FileNotFoundException e) {
            return -100;
        }

        byte[] temp_head = {0x42, 0x4D,
                0, 0, 0, 0,    /** Image total size */
                0, 0,
                0, 0,
                0x36, 4, 0, 0,
                0x28, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 1, 0, 8, 0,
                0, 0, 0, 0, 0, 0, 0, 0,       /** Size of the image data */
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };
        int i;
        int nFilelen = 0;

        byte[] head = new byte[1078];
        // 256 × 288 pixels plus 1078 header bytes gives a 74806-byte file.
        nFilelen = IMAGE_X * IMAGE_Y + 1078;
        byte tmp;
        byte[] newbmp = new byte[nFilelen];


        System.arraycopy(temp_head, 0, head, 0, temp_head.length);

        // Writes the width little-endian into head[18..21]: 256 becomes 00 01 00 00.
        long size = IMAGE_X;
        tmp = (byte) (size & 0x000000FF);
        head[18] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[19] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[20] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[21] = tmp;

        // Writes the height the same way into head[22..25]: 288 (0x120) becomes 20 01 00 00.
        size = IMAGE_Y;
        tmp = (byte) (size & 0x000000FF);
        head[22] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[23] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[24] = tmp;
        size >>= 8;
        tmp = (byte) (size & 0x000000FF);
        head[25] = tmp;

        // Greyscale palette: 256 entries of (b, g, r, 0)
        int kk = 0;
        // (1078 - 54) / 4 gives 256 entries, so kk runs from 0 to 255.
        for (i = 54; i < 1078; i += 4) {
            tmp = (byte) kk;
            head[i + 2] = tmp;
            head[i + 1] = tmp;
            head[i] = tmp;
            head[i + 3] = 0;
            kk++;
        }

        System.arraycopy(head, 0, newbmp, 0, head.length);

        // The pixels are copied in capture order after the palette, with no reordering or row
        // padding; a 256-byte row needs no padding.
        System.arraycopy(Input, 0, newbmp, 1078, IMAGE_X * IMAGE_Y);

        // On a write or close failure the method returns at once, and the file may be left partly
        // written.
        try {
            fout.write(newbmp);
        } catch (java.io.IOException e) {
            return -101;
        }
        try {
            fout.close();
        } catch (java.io.IOException e) {
            return -102;
        }

        return 0;
    }


}
