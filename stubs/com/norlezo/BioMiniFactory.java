/*
 * Stand-in for the device factory of the BioMini fingerprint SDK (com.norlezo), which no registry
 * serves. It drives no hardware: it tracks BioMini readers (USB vendor 0x16D1) through UsbManager
 * and hands out stand-in readers whose "finger" is the file named by the system property
 * biomini.finger (the file's bytes are the finger's template). No device means no reader.
 */
package com.norlezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Readers already plugged in when the factory is built are announced through onDeviceChange
 * (DEVICE_ATTACHED) from the main looper, after the constructor has returned. Later attach and
 * detach broadcasts are announced as they arrive. close must be called to stop listening.
 */
public abstract class BioMiniFactory implements IUsbEventHandler {
    private static final int BIOMINI_VENDOR_ID = 0x16D1;

    private final Context mContext;
    private final List<Reader> mReaders = new ArrayList<>();

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                attached(usbDevice);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                if (removeDevice(usbDevice)) {
                    onDeviceChange(DeviceChangeEvent.DEVICE_DETACHED, usbDevice);
                }
            }
        }
    };

    public BioMiniFactory(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbReceiver, filter);

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final List<UsbDevice> present = new ArrayList<>(usbManager.getDeviceList().values());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice usbDevice : present) {
                    attached(usbDevice);
                }
            }
        });
    }

    private void attached(UsbDevice usbDevice) {
        if (addDevice(usbDevice)) {
            onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, usbDevice);
        }
    }

    /**
     * Returns false for a device that is not a BioMini reader or is already known.
     */
    public synchronized boolean addDevice(UsbDevice usbDevice) {
        if (usbDevice.getVendorId() != BIOMINI_VENDOR_ID || indexOf(usbDevice) >= 0) {
            return false;
        }
        mReaders.add(new Reader(usbDevice));
        return true;
    }

    private synchronized boolean removeDevice(UsbDevice usbDevice) {
        int index = indexOf(usbDevice);
        if (index < 0) {
            return false;
        }
        mReaders.remove(index).abortCapturing();
        return true;
    }

    private int indexOf(UsbDevice usbDevice) {
        for (int i = 0; i < mReaders.size(); i++) {
            if (mReaders.get(i).isEqual(usbDevice)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int getDeviceCount() {
        return mReaders.size();
    }

    /**
     * Returns null when there is no reader at index.
     */
    public synchronized IBioMiniDevice getDevice(int index) {
        return index < mReaders.size() ? mReaders.get(index) : null;
    }

    /**
     * Stops listening for USB events, aborts running captures and forgets every reader.
     */
    public synchronized void close() {
        mContext.unregisterReceiver(mUsbReceiver);
        for (Reader reader : mReaders) {
            reader.abortCapturing();
        }
        mReaders.clear();
    }

    /**
     * One reader. A capture polls for the finger file until it appears or the time-out passes.
     * The finger stays on the sensor until the property is cleared or the file removed, so every
     * capture meanwhile reads it again.
     */
    private static class Reader implements IBioMiniDevice {
        private static final String FINGER_PROPERTY = "biomini.finger";
        private static final int IMAGE_WIDTH = 300;
        private static final int IMAGE_HEIGHT = 400;
        /**
         * Used when TIMEOUT is 0 or was never set.
         */
        private static final long DEFAULT_TIMEOUT_MS = 10000;
        private static final long POLL_MS = 100;

        private final UsbDevice mUsbDevice;
        private volatile long mTimeout = 0;
        /**
         * Token of the running capture; a capture ends quietly once this no longer holds its token.
         */
        private volatile Object mCapture = null;
        private volatile byte[] mImage = null;

        Reader(UsbDevice usbDevice) {
            mUsbDevice = usbDevice;
        }

        @Override
        public boolean captureSingle(final CaptureOption option, final CaptureResponder responder, boolean async) {
            final Object capture = new Object();
            mCapture = capture;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    capture(capture, option, responder);
                }
            };
            if (async) {
                new Thread(run).start();
            } else {
                run.run();
            }
            return true;
        }

        private void capture(Object capture, CaptureOption option, CaptureResponder responder) {
            long deadline = System.currentTimeMillis() + (mTimeout > 0 ? mTimeout : DEFAULT_TIMEOUT_MS);
            while (mCapture == capture) {
                byte[] template = readFinger();
                if (template != null) {
                    mCapture = null;
                    // The sensor sees a plain white image; the stand-in has no real image.
                    byte[] image = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
                    int[] pixels = new int[image.length];
                    for (int i = 0; i < image.length; i++) {
                        image[i] = (byte) 0xFF;
                        pixels[i] = 0xFFFFFFFF;
                    }
                    mImage = image;
                    Bitmap bitmap = Bitmap.createBitmap(pixels, IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
                    TemplateData templateData = null;
                    if (option.captureTemplate || option.extractParam.captureTemplate) {
                        templateData = new TemplateData();
                        templateData.data = template;
                    }
                    responder.onCaptureEx(this, bitmap, templateData, null);
                    return;
                }
                if (System.currentTimeMillis() >= deadline) {
                    mCapture = null;
                    responder.onCaptureError(this, ErrorCode.ERR_CAPTURE_TIMEOUT.value(), "Capture timeout");
                    return;
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * The bytes of the finger file, or null when no finger is on the sensor.
         */
        private static byte[] readFinger() {
            String path = System.getProperty(FINGER_PROPERTY);
            if (path == null) {
                return null;
            }
            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            byte[] template = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(template);
            } catch (IOException e) {
                return null;
            }
            return template;
        }

        @Override
        public boolean abortCapturing() {
            mCapture = null;
            return true;
        }

        @Override
        public boolean setParameter(Parameter parameter) {
            if (parameter.type == ParameterType.TIMEOUT) {
                mTimeout = parameter.value;
            }
            return true;
        }

        @Override
        public byte[] getCaptureImageAsRAW_8() {
            return mImage;
        }

        /**
         * The stand-in does not grade images.
         */
        @Override
        public int getFPQuality(byte[] image, int width, int height, int mode) {
            return 0;
        }

        /**
         * Nothing is measured, so there is nothing to report.
         */
        @Override
        public String popPerformanceLog() {
            return "";
        }

        /**
         * The serial number is not known without talking to the device, so deviceSN stays null.
         */
        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.deviceName = mUsbDevice.getDeviceName();
            deviceInfo.versionSDK = "stand-in";
            return deviceInfo;
        }

        @Override
        public boolean isEqual(Object dev) {
            return mUsbDevice.equals(dev);
        }

        /**
         * Byte-for-byte comparison of the two templates.
         */
        @Override
        public boolean verify(byte[] template1, int length1, byte[] template2, int length2) {
            if (length1 != length2) {
                return false;
            }
            for (int i = 0; i < length1; i++) {
                if (template1[i] != template2[i]) {
                    return false;
                }
            }
            return true;
        }
    }
}
