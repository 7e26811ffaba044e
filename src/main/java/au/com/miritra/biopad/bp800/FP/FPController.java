/*
 * Controls a USB fingerprint reader through BioMiniFactory and matches scans against enrolled
 * templates. init powers the reader and builds a factory whose onDeviceChange selects device 0
 * when a reader attaches and clears it when that reader detaches. capture, register and
 * startListen each run one capture, and their responders report results through a MessageListener
 * using FPMessageType codes. The static mUsers list holds the templates that startListen compares
 * against. startListen also checks the deleted identifiers from UtilsSchool. Every capture method
 * does nothing until mCurrentDevice has been set.
 */
package au.com.miritra.biopad.bp800.FP;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.devkit.api.Misc;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import au.com.miritra.biopad.bp800.Classes.UserData;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;

import com.norlezo.BioMiniFactory;
import com.norlezo.CaptureResponder;
import com.norlezo.IBioMiniDevice;
import com.norlezo.IUsbEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class FPController {
    /**
     * Static, so all instances share it; clearUserList replaces the list object, and startListen
     * copies it before matching, so a match already running keeps the old entries.
     */
    public static ArrayList<UserData> mUsers = new ArrayList<>();
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String TAG = "BioPad";
    /**
     * May stay null; register's callbacks check for null before using it.
     */
    private MessageListener mFingerPrintRegisterMessageListener;

    /**
     * Set by init; startListen's callbacks call it without a null check, so init must run before
     * startListen.
     */
    private MessageListener mMessageListener;
    private Activity mainContext;
    private final boolean mbUsbExternalUSBManager = false;
    /**
     * mUsbReceiver accepts only intents with this exact action.
     */
    private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbManager mUsbManager = null;
    private PendingIntent mPermissionIntent = null;
    private BioMiniFactory mBioMiniFactory = null;
    private final int REQUEST_WRITE_PERMISSION = 786;
    private IBioMiniDevice mCurrentDevice = null;
    /**
     * init sets frameRate to SHIGH; capture uses these options.
     */
    private IBioMiniDevice.CaptureOption mCaptureOptionDefault = new IBioMiniDevice.CaptureOption();
    /**
     * Only logs the image quality and performance log; it passes no result to any listener, and
     * log discards the text.
     */
    private CaptureResponder mCaptureResponseDefault = new CaptureResponder() {

        @Override
        public boolean onCaptureEx(Object context, Bitmap capturedImage,
                                   IBioMiniDevice.TemplateData capturedTemplate,
                                   IBioMiniDevice.FingerState fingerState) {
            log("onCapture : Capture successful!");
            int nQuality = 0;

            byte[] matchImage = mCurrentDevice.getCaptureImageAsRAW_8();
            nQuality = mCurrentDevice.getFPQuality(matchImage, capturedImage.getWidth(),
                    capturedImage.getHeight(), 0);
            log("image NFIQ :" + nQuality);
            log(((IBioMiniDevice) context).popPerformanceLog());
            return true;
        }

        @Override
        public void onCaptureError(Object context, int error, String message) {
            log("onCaptureError : " + message);
        }
    };
    /**
     * When permission is granted and the intent carries a device, the device is added to the
     * factory; the intent is ignored if init has not created the factory yet.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbdevice != null) {
                            if (mBioMiniFactory == null) {
                                return;
                            }
                            mBioMiniFactory.addDevice(usbdevice);
                            log(String.format(Locale.ENGLISH, "Initialized device count- BioMiniFactory (%d)", mBioMiniFactory.getDeviceCount()));
                        }
                    } else {
                        Log.e(TAG, "permission denied for device" + usbdevice);
                    }
                }
            }
        }
    };

    public FPController() {
    }

    public void setmFingerPrintRegisterMessageListener(MessageListener mFingerPrintRegisterMessageListener) {
        this.mFingerPrintRegisterMessageListener = mFingerPrintRegisterMessageListener;
    }

    /**
     * The body is empty, so every log(...) message is dropped; only Log.e and MyLog output is
     * written.
     */
    private synchronized void log(String msg) {
    }

    /**
     * True from init until onDestroy; it says a factory exists, not that a reader is attached.
     */
    public boolean isDeviceON() {
        return mBioMiniFactory != null;
    }

    /**
     * Returns at once while mUsbManager is null. addDevice runs straight after requestPermission
     * without waiting for the grant, and mUsbReceiver adds the device again if the grant arrives
     * later.
     */
    public void checkDevice() {
        if (mUsbManager == null) {
            return;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        log("checkDevice..szie" + deviceList.size());
        Iterator<UsbDevice> deviceIter = deviceList.values().iterator();
        while (deviceIter.hasNext()) {
            UsbDevice _device = deviceIter.next();
            Log.e(TAG, " device vid:" + _device.getVendorId() + " pid:" + _device.getProductId() + " name:" + _device.getDeviceName());
            if (_device.getVendorId() == 0x16D1) {        // bioslim2 5841
                Log.e(TAG, "find Fingerprint module bioslim2 : 5841");
                mUsbManager.requestPermission(_device, mPermissionIntent);
                if (mBioMiniFactory == null) {
                    return;
                }
                mBioMiniFactory.addDevice(_device);
                mCurrentDevice = mBioMiniFactory.getDevice(0);
            }
        }
    }

    /**
     * Both Misc switches follow on; true maps to USB mode 1 and false to 0.
     */
    public void switchPower(boolean on) {
        // On power-up USB mode 1 is set before the finger module is enabled; on power-down mode 0
        // is set first, and then the module is disabled.
        Misc.nativeUsbMode(on ? 1 : 0);
        Misc.fingerEnable(on);
    }

    /**
     * Any earlier factory is closed and the device cleared before the new factory replaces it, so
     * only one factory is ever live.
     */
    public void init(Activity context, MessageListener messageListener) {
        switchPower(true);
        mainContext = context;
        mMessageListener = messageListener;
        mCaptureOptionDefault.frameRate = IBioMiniDevice.FrameRate.SHIGH;
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
            mCurrentDevice = null;
        }
        mBioMiniFactory = new BioMiniFactory(mainContext) {
            @Override
            public void onDeviceChange(
                    IUsbEventHandler.DeviceChangeEvent event, Object dev) {
                log("----------------------------------------");
                log("onDeviceChange : " + event);
                log("----------------------------------------");
                if (event == IUsbEventHandler.DeviceChangeEvent.DEVICE_ATTACHED
                        && mCurrentDevice == null) {
                    // Runs on its own thread so the wait below and getDevice do not block the
                    // thread that delivers onDeviceChange.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // wait up to 20 seconds for the factory to become available
                            int cnt = 0;
                            // Polls once a second for at most 20 tries. For example, if the
                            // factory appears after 2.5 s, the loop ends after the third sleep.
                            while (mBioMiniFactory == null && cnt < 20) {
                                SystemClock.sleep(1000);
                                cnt++;
                            }
                            if (mBioMiniFactory != null) {
                                mCurrentDevice = mBioMiniFactory.getDevice(0);
                                Log.e(TAG, "mCurrentDevice attached : "
                                        + mCurrentDevice);
                                if (mCurrentDevice != null) {
                                    log(" DeviceName : "
                                            + mCurrentDevice.getDeviceInfo().deviceName);
                                    log("         SN : "
                                            + mCurrentDevice.getDeviceInfo().deviceSN);
                                    log("SDK version : "
                                            + mCurrentDevice.getDeviceInfo().versionSDK);
                                    // Sent from the background thread, and only when getDevice(0)
                                    // returned a device.
                                    mMessageListener.callback(FPMessageType.DEVICE_INIT_SUCCESS, null);
                                }
                            }
                        }
                    }).start();
                } else if (mCurrentDevice != null
                        && event == IUsbEventHandler.DeviceChangeEvent.DEVICE_DETACHED) {
                    // Only the reader currently in use clears mCurrentDevice; detaching any other
                    // reader leaves it unchanged.
                    if (mCurrentDevice.isEqual(dev) == true) {
                        Log.e(TAG, "mCurrentDevice removed : "
                                + mCurrentDevice);
                        mCurrentDevice = null;
                    }
                }
            }
        };
    }

    /**
     * Converts the string with Common.GetByteArray_FromString and skips an empty result. Entries
     * are not deduplicated, so a contact can hold several templates and each of them is tried in
     * startListen.
     */
    public static void addUserTemplate(int contactID, String base64TemplateData) {
        byte[] templateData = Common.GetByteArray_FromString(base64TemplateData);
        if (templateData.length > 0) {
            mUsers.add(new UserData(contactID, templateData, templateData.length));
        }
    }

    /**
     * Removes every entry for the contact, not just the first; Iterator.remove avoids a
     * ConcurrentModificationException during the loop.
     */
    public static void removeUserTemplate(int contactID) {
        if (mUsers != null && mUsers.size() > 0) {
            Iterator<UserData> itr = mUsers.iterator();
            while (itr.hasNext()) {
                UserData userFingerPrint = itr.next();
                if (userFingerPrint.contactID == contactID) {
                    itr.remove();
                }
            }
        }
    }

    public void clearUserList() {
        mUsers = new ArrayList<>();
    }

    /**
     * Same rule as the static overload, but the bytes are stored as given; an empty array adds
     * nothing.
     */
    public void addUserTemplate(int contactID, byte[] templateData) {
        if (templateData.length > 0) {
            mUsers.add(new UserData(contactID, templateData, templateData.length));
        }
    }

    public int fingerprintSize() {
        return mUsers.size();
    }

    /**
     * Requests read and write storage permission when write permission is missing; any exception
     * is printed and the method returns normally.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Power goes off before the factory closes; afterwards isDeviceON is false and init must run
     * again before further captures.
     */
    public void onDestroy() {
        switchPower(false);
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
            mBioMiniFactory = null;
            mCurrentDevice = null;
        }
    }

    private void requestPermission() {
        // Runtime permission requests exist only from API 23, so earlier versions skip the
        // request.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainContext.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_PERMISSION);
        }
    }

    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    log("permission granted");
                }
                break;
            default:
                break;
        }
    }

    private void onPostCreate(Bundle savedInstanceState) {
        requestPermission();
    }

    /**
     * Uses the default responder, so the scan is only logged and no listener hears of it.
     */
    public void capture() {
        if (mCurrentDevice != null) {
            mCurrentDevice.captureSingle(mCaptureOptionDefault, mCaptureResponseDefault, true);
        }
    }

    /**
     * Aborts a capture started by any of the capture methods; nothing happens if no device is set.
     */
    public void stopListen() {
        if (mCurrentDevice != null) {
            MyLog.Debug("Aborting Auto Capture");
            mCurrentDevice.abortCapturing();
        }
    }

    /**
     * Captures one finger with template extraction and reports the image and the template
     * separately. A capture with an image but no template sends BITMAP_DATA_AVAILABLE and then
     * BAD_SCAN. Nothing restarts the capture, so each enrolment scan needs a new call.
     */
    public void register() {
        if (mCurrentDevice != null) {
            IBioMiniDevice.CaptureOption options = new IBioMiniDevice.CaptureOption();
            options.extractParam.captureTemplate = true;
            options.captureTemplate = true;
            // The TIMEOUT parameter is set to 0 on the device itself, so it also applies to later
            // captures that do not set it.
            mCurrentDevice.setParameter(new IBioMiniDevice.Parameter(IBioMiniDevice.ParameterType.TIMEOUT, 0L));
            mCurrentDevice.captureSingle(options, new CaptureResponder() {
                @Override
                public boolean onCaptureEx(Object context, Bitmap capturedImage, IBioMiniDevice.TemplateData capturedTemplate, IBioMiniDevice.FingerState fingerState) {
                    if (mFingerPrintRegisterMessageListener != null) {
                        if (capturedImage != null) {
                            mFingerPrintRegisterMessageListener.callback(FPMessageType.BITMAP_DATA_AVAILABLE, capturedImage);
                        }
                        if (capturedTemplate != null) {
                            mFingerPrintRegisterMessageListener.callback(FPMessageType.TEMPLATE_DATA_AVAILABLE, capturedTemplate.data);
                        } else {
                            mFingerPrintRegisterMessageListener.callback(FPMessageType.BAD_SCAN, null);
                        }
                    }
                    // The 500 ms pause holds the callback thread after the listener has been told,
                    // before the callback returns.
                    SystemClock.sleep(500);
                    log(((IBioMiniDevice) context).popPerformanceLog());
                    return true;
                }

                @Override
                public void onCaptureError(Object context, int error, String message) {
                    log("onCaptureError : " + message);
                    SystemClock.sleep(500);
                    if (mFingerPrintRegisterMessageListener != null) {
                        mFingerPrintRegisterMessageListener.callback(FPMessageType.BAD_SCAN, null);
                    }
                }
            }, true);
        }
    }

    /**
     * Returns without scanning while no templates are enrolled. After each result, error or
     * template-less capture, it waits 500 ms and sends SHOULD_LISTEN so the listener can call
     * startListen again.
     */
    public void startListen() {
        if (mCurrentDevice != null) {
            if (mUsers.size() == 0) {
                return;
            }
            IBioMiniDevice.CaptureOption options = new IBioMiniDevice.CaptureOption();
            options.extractParam.captureTemplate = true;
            options.captureTemplate = true;
            mCurrentDevice.setParameter(new IBioMiniDevice.Parameter(IBioMiniDevice.ParameterType.TIMEOUT, 0L));
            mCurrentDevice.captureSingle(options, new CaptureResponder() {
                @Override
                public boolean onCaptureEx(Object context, Bitmap capturedImage, IBioMiniDevice.TemplateData capturedTemplate, IBioMiniDevice.FingerState fingerState) {
                    if (capturedTemplate != null) {
                        boolean isMatched = false;
                        boolean isRemoved = false;
                        int ContactID = 0;
                        long matchStart = System.currentTimeMillis();
                        // Matching runs over a snapshot so that adds, removals or clearUserList on
                        // other threads cannot disturb the loop.
                        ArrayList<UserData> userList = new ArrayList<>(mUsers);
                        ArrayList<DeletedIdentifier> deletedIdentifierArrayList = UtilsSchool.getDeletedIdentifier();
                        // The loop stops at the first template that verifies. isRemoved stays true
                        // once any deleted identifier of a user checked so far verifies against
                        // the scan. For example, with users 1 and 2 where the scan matches user 2,
                        // a deleted identifier of contact 1 that verifies turns the result into
                        // BAD_SCAN.
                        for (UserData userData : userList) {
                            if (deletedIdentifierArrayList.size() > 0) {
                                for (DeletedIdentifier deletedIdentifier : deletedIdentifierArrayList) {
                                    // The identifier is converted again for every user and
                                    // identifier pair, before its contact id is compared.
                                    byte[] deleteTemplateData = Common.GetByteArray_FromString(deletedIdentifier.getIdentifier());
                                    if (deletedIdentifier.getCid().equals(userData.contactID)) {
                                        if (mCurrentDevice.verify(deleteTemplateData, deleteTemplateData.length, capturedTemplate.data, capturedTemplate.data.length)) {
                                            isRemoved = true;
                                            // Leaves only the deleted-identifier loop; the user's
                                            // own template is still verified below.
                                            break;
                                        }
                                    }
                                }
                            }
                            if (mCurrentDevice.verify(userData.template, userData.template.length, capturedTemplate.data, capturedTemplate.data.length)) {
                                isMatched = true;
                                ContactID = userData.contactID;
                                break;
                            }
                        }
                        long matchTime = System.currentTimeMillis() - matchStart;
                        log("match cost time:" + matchTime);
                        log("isMatched" + isMatched);
                        if (isMatched && !isRemoved) {
                            mMessageListener.callback(FPMessageType.CONTACT_IDENTIFIED, ContactID);
                        } else {
                            mMessageListener.callback(FPMessageType.BAD_SCAN, null);
                        }
                    }
                    SystemClock.sleep(500);
                    mMessageListener.callback(FPMessageType.SHOULD_LISTEN, null);
                    return true;
                }

                @Override
                public void onCaptureError(Object context, int error, String message) {
                    // Errors send no BAD_SCAN, only SHOULD_LISTEN, so listening continues silently
                    // after a failed capture.
                    SystemClock.sleep(500);
                    mMessageListener.callback(FPMessageType.SHOULD_LISTEN, null);
                }
            }, true);
        }
    }

    /**
     * messageType carries FPMessageType values.
     */
    public interface MessageListener {
        /**
         * message depends on the type: an Integer contact id for CONTACT_IDENTIFIED, a Bitmap for
         * BITMAP_DATA_AVAILABLE, template bytes for TEMPLATE_DATA_AVAILABLE, and null for the
         * other codes sent here.
         */
        void callback(int messageType, Object message);
    }

}
