/*
 * Loads a native library once and exposes its int-returning byte-array routines through one lazily
 * created shared instance.
 */
package com.dalvevio.data;

public class Conversions {
    private static Conversions mCom=null;

    static {
        System.loadLibrary("conversions");//获取so文件
    }

    public static Conversions getInstance(){
        // Created only on the first call; every later call returns the same object.
        if (mCom==null){
            mCom=new Conversions();
        }
        return mCom;
    }

    public native int GetDataType(byte[] idata);

    public native int IsoToStd(int format2,
            byte[] isoData,
            byte[] stdData);

    public native int StdToIso(int format2,
            byte[] stdData,
            byte[] isoData
    );

    public native int StdChangeCoord(byte[] stdData,
            int orgposX,
            byte[] stdOutData,
            int yResInch320
    );

}
