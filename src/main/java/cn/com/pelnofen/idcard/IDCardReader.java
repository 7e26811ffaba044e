/*
 * Gives access to an ID card reader through one shared instance backed by native libraries loaded
 * at class initialisation. Reading is split into readRaw, which yields the card data as bytes, and
 * decode, which turns those bytes into a Result, and read chains the two.
 */
package cn.com.pelnofen.idcard;

import cn.com.pelnofen.util.Result;

public class IDCardReader {
	public final static int RESULT_OK = 0;
	
	public final static int RESULT_FAIL = -1000;
    public final static int WRONG_CONNECTION = -1001;
    public final static int DEVICE_BUSY = -1002;
    public final static int DEVICE_NOT_OPEN = -1003;
    public final static int TIMEOUT = -1004;
    public final static int NO_PERMISSION = -1005;
    public final static int WRONG_PARAMETER = -1006;
    public final static int DECODE_ERROR = -1007;
    public final static int INIT_FAIL = -1008;
    public final static int UNKNOWN_ERROR = -1009;
    public final static int NOT_SUPPORT = -1010;
	public final static int NOT_ENOUGH_MEMORY = -1011;
	public final static int DEVICE_NOT_FOUND = -1012;
	public final static int DEVICE_REOPEN = -1013;
	
	public final static int NO_CARD = -3000;
	public final static int INVALID_CARD = -3001;
	/**
	 * Card-specific codes start at -3000, separate from the shared general codes.
	 */
	public final static int INVALID_DECODE_LIB = -3002;
	
	protected static IDCardReader sReader = null;
	
	static {
		// Libraries load in this order when the class is first used, and a missing one throws
		// UnsatisfiedLinkError.
		System.loadLibrary("wlt2bmp");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiIdcard");
	}
    
    protected IDCardReader() {}
    
    public static IDCardReader getInstance() {
        if (sReader != null) return sReader;
        sReader = new IDCardReader();
        return sReader;
    }
    
    public native Result getDriverVersion();
    
    public native Result getSN();
    
    public native int powerOn();
    
    public native int powerOff();
    
    public native Result readRaw();
    
    public native Result decode(byte[] data);
    
    public Result read() {
    	Result res = readRaw();
    	// Any failure from readRaw, for example NO_CARD (-3000), is returned as is and decode is
    	// skipped. On success res.data must hold a byte array, or the cast throws
    	// ClassCastException.
    	if (res.error != RESULT_OK) return res;
    	return decode((byte[])res.data);
    }
    
    public native Result readID();
    
    public native int open();
    
    public native int close();
}
