/*
 * Stand-in for Misc of the kiosk ROM's framework (fingerprint power and USB mode switches), which
 * is in no Android platform jar. There is no such hardware, so both switches do nothing.
 */
package android.devkit.api;

public class Misc {

    /**
     * 1 puts the USB port in host mode for the fingerprint reader, 0 switches it back.
     */
    public static void nativeUsbMode(int mode) {
    }

    /**
     * Powers the fingerprint sensor on or off.
     */
    public static void fingerEnable(boolean enable) {
    }
}
