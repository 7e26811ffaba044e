/*
 * Gives access to an IC card reader through one shared instance, and every operation is a native
 * call into libraries loaded when the class is initialised. Operations return an int status or a
 * Result. Block access that takes a key also takes a key type, KEY_A or KEY_B, along with the key
 * bytes.
 */
package cn.com.pelnofen.iccard;

import cn.com.pelnofen.util.Result;

public class ICCardReader {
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
	 * Card-specific codes sit in the -3000 range, apart from the shared general codes.
	 */
	public final static int NO_CARD = -3000;
	public final static int INVALID_CARD = -3001;
	public final static int CARD_VALIDATE_FAIL = -3003;
	
	/**
	 * These are the key type values for the keyType argument of validateKey, sectorRead and
	 * sectorWrite.
	 */
	public final static int KEY_A = 0;
	public final static int KEY_B = 1;
	
	protected static ICCardReader sReader = null;
	
	static {
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiIccard");
	}
    
    protected ICCardReader() {}
    
    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call.
     */
    public static ICCardReader getInstance() {
        if (sReader != null) return sReader;
        sReader = new ICCardReader();
        return sReader;
    }
    
    public native Result getDriverVersion();
    
    public native Result getSN();
    
    public native int powerOn();
    
    public native int powerOff();
    
    public native Result activate();
    
    public native int validateKey(long id, int block, int keyType, byte[] key);
    
    public native Result read(int block);
    
    public native int write(int block, byte[] data);
    
    public native Result sectorRead(int block, int offset, int length, int keyType, byte[] key);
    
    public native int sectorWrite(int block, int offset, int length, int keyType, byte[] key, byte[] data);
    
    public native int open();
    
    public native int close();
}
