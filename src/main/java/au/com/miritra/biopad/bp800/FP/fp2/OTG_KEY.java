/*
 * Stand-in for OTG_KEY, the vendor driver of the USB fingerprint module used by scanner type 2.
 * The driver is not present, so the module never opens: every call reports NO_DEVICE.
 */
package au.com.miritra.biopad.bp800.FP.fp2;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * 0 means success for every call, and PSGetImage returns 2 when no finger is on the sensor.
 * addr is the module address (0xFFFFFFFF).
 */
public class OTG_KEY {
    public static final int NO_DEVICE = -1;

    public OTG_KEY(UsbManager usbManager, UsbDevice usbDevice) {
    }

    public int UsbOpen() {
        return NO_DEVICE;
    }

    public int CloseCard(int hKey) {
        return NO_DEVICE;
    }

    /**
     * Checks the module password.
     */
    public int PSword() {
        return NO_DEVICE;
    }

    public int PSGetImage(int addr) {
        return NO_DEVICE;
    }

    /**
     * Reads the captured image into image, one byte per pixel.
     */
    public int PSUpImage(int addr, byte[] image) {
        return NO_DEVICE;
    }

    public int PSGenChar(int addr, int bufferId) {
        return NO_DEVICE;
    }

    public int PSRegModule(int addr) {
        return NO_DEVICE;
    }

    public int PSStoreChar(int addr, int bufferId, int pageId) {
        return NO_DEVICE;
    }

    /**
     * On a match id[0] is the stored page id.
     */
    public int PSSearch(int addr, int bufferId, int startPage, int pageCount, int[] id) {
        return NO_DEVICE;
    }

    public int PSEmpty(int addr) {
        return NO_DEVICE;
    }

    /**
     * Fills table with the 32-byte bitmap of used slots on the given index page.
     */
    public int PSReadIndexTable(int addr, int page, byte[] table) {
        return NO_DEVICE;
    }
}
