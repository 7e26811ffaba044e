/*
 * Gives access to a fingerprint sensor through one shared instance whose methods, apart from
 * prepare, finish and getInstance, are native calls into libraries loaded when the class is
 * initialised. Calls report either an int status from the constants below or a Result object.
 * prepare and finish switch the sensor LED and the board LED together through the private
 * ledControl.
 */
package cn.com.pelnofen.fp;

import cn.com.pelnofen.util.Result;

public class FingerprintScanner {
	public final static int RESULT_OK = 0;
	
	/**
	 * General failure codes run from -1000 to -1013, and the same values appear in the other
	 * reader classes.
	 */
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
	 * This sensor-specific code sits outside the general -1000 to -1013 range.
	 */
	public final static int NO_FINGER = -2005;
	
	/**
	 * These LED selector and state values are the two arguments passed to ledControl.
	 */
	private final static int LED_TYPE_FP = 0;
	private final static int LED_TYPE_BOARD = 1;
	
	private final static int LED_OFF = 0;
	private final static int LED_ON = 1;
	
	protected static FingerprintScanner sScanner = null;
	
	static {
        // Libraries load in this order when the class is first used, and a missing one throws
        // UnsatisfiedLinkError, so class initialisation fails.
        System.loadLibrary("usb-1.0");
        System.loadLibrary("ftrScanAPI");
        System.loadLibrary("AraBMApiFpAlgorithm");
        System.loadLibrary("AraBione");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiFp");
	}
    
    protected FingerprintScanner() {}
    
    public static FingerprintScanner getInstance() {
        if (sScanner != null) return sScanner;
        sScanner = new FingerprintScanner();
        return sScanner;
    }
    
    public int prepare() {
    	// Returns RESULT_OK whatever ledControl reports, so the result here does not show whether
    	// either LED switched.
    	ledControl(LED_TYPE_FP, LED_ON);
        ledControl(LED_TYPE_BOARD, LED_ON);
        return RESULT_OK;
    }
    
    public int finish() {
    	ledControl(LED_TYPE_FP, LED_OFF);
        ledControl(LED_TYPE_BOARD, LED_OFF);
        return RESULT_OK;
    }
    
    public native Result getSensorName();
    
    public native Result getDriverVersion();
    
    public native Result getFirmwareVersion();
    
    public native Result getSN();
    
    public native int powerOn();
    
    public native int powerOff();
    
    public native Result hasFinger();
    
    public native Result capture();
    
    public native int open();
    
    public native int close();
    
    private native int ledControl(int type, int state);
}
