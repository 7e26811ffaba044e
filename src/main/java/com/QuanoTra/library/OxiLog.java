/*
 * Thin wrapper over android.util.Log that sends a message at debug, info, warning or verbose level
 * only while isTag is true.
 */
package com.QuanoTra.library;

import android.util.Log;

class OxiLog {
    private static  boolean isTag = true;
    private static  String TAG = "OXi_g2010";
    /**
     * This overload alone uses the fixed tag "OXi_g2010"; the others use the tag the caller passes
     * in.
     */
    public static void Log(String strType) {
        if(isTag){
            Log.d(TAG, strType);
        }
    }
    public static void Log(String TAG,String strType) {
        if(isTag){
            Log.d(TAG, strType);
        }
    }
    public static void d(String TAG,String strType) {
        if(isTag){
            Log.d(TAG, strType);
        }
    }

    public static void i(String TAG,String strType) {
        if(isTag){
            Log.i(TAG, strType);
        }
    }
    public static void w(String TAG,String strType) {
        if(isTag){
            Log.w(TAG, strType);
        }
    }
    public static void v(String TAG,String strType) {
        if(isTag){
            Log.v(TAG, strType);
        }
    }
}
