/*
 * Gives access to a code scanner through one shared instance, with all device work done natively
 * in libraries loaded when the class is initialised, and read returns its outcome as a Result.
 */
package cn.com.pelnofen.qrc;

import cn.com.pelnofen.util.Result;

public class CodeScanner {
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
	
	/**
	 * Holds the instance from getInstance, which is set on the first call and reused afterwards.
	 */
	protected static CodeScanner sScanner = null;
	
	static {
        // A missing library throws UnsatisfiedLinkError here, so the class cannot be initialised.
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiQrc");
	}
    
    protected CodeScanner() {}
    
    public static CodeScanner getInstance() {
        if (sScanner != null) return sScanner;
        sScanner = new CodeScanner();
        return sScanner;
    }
    
    public native Result getDriverVersion();
    
    public native Result getSN();
    
    public native int powerOn();
    
    public native int powerOff();
    
    /**
     * The outcome comes back as a Result, while powerOn, powerOff, open and close return a plain
     * int status instead.
     */
    public native Result read();
    
    public native int open();
    
    public native int close();
}
