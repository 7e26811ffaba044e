/*
 * Stand-in for the image helper of the BioMini HID fingerprint SDK. The conversion is plain and is
 * written for real.
 */
package au.com.miritra.biopad.bp800.FP;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Turns an 8-bit grey image of width x height bytes (row by row) into an opaque ARGB bitmap.
     */
    public static Bitmap bytes2Bitmap(byte[] raw, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = raw[i] & 0xFF;
            pixels[i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
