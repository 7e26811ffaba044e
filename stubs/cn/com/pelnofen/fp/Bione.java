/*
 * Stand-in for Bione, the fingerprint algorithm of the pelnofen fingerprint SDK, which no registry
 * serves. Its native library is not present, so every call reports LIBRARY_MISSING.
 */
package cn.com.pelnofen.fp;

import android.content.Context;

import cn.com.pelnofen.util.Result;

public class Bione {
    public final static int LIBRARY_MISSING = -2010;

    public static int initialize(Context context, String dbPath) {
        return LIBRARY_MISSING;
    }

    public static int exit() {
        return LIBRARY_MISSING;
    }

    public static int clear() {
        return LIBRARY_MISSING;
    }

    public static Result extractFeature(FingerprintImage image) {
        Result result = new Result();
        result.error = LIBRARY_MISSING;
        return result;
    }

    public static Result makeTemplate(byte[] feature1, byte[] feature2, byte[] feature3) {
        Result result = new Result();
        result.error = LIBRARY_MISSING;
        return result;
    }

    public static int enroll(int id, byte[] template) {
        return LIBRARY_MISSING;
    }

    /**
     * Negative means no match.
     */
    public static int identify(byte[] feature) {
        return LIBRARY_MISSING;
    }
}
