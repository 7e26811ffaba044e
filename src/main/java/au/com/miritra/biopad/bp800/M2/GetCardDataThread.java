package au.com.miritra.biopad.bp800.M2;

import Lib.Reader.MT.Function;

import au.com.miritra.biopad.bp800.Util.MyLog;

public class GetCardDataThread 
{
	private static Thread mThread;

	private static boolean shouldListen = false;
	private static Function cardFunction = null;
	private static boolean fThreadExitByManual = true;
	private static boolean fThreadRunning = false;

	private static int mHandle;
	
	/**
	 * Two-digit lowercase hex, e.g. (byte)-1 masks to 255 giving "ff", and 0x0A gives "0a".
	 */
	private static String byteToHexString(byte mByte) {
		// The mask stops sign extension, which would otherwise give "ffffffff" for negative bytes.
		String str = Integer.toHexString(mByte & 0xFF);
		if (str.length() == 1)
			str = "0" + str;
		return str;
	}	

	/**
	 * Must be called before Listen, since the reader thread dereferences cardFunction.
	 */
	public static void Init(Function mFunction)
	{
		cardFunction = mFunction;
	}
	
	/**
	 * Start listening to the card data port
	 * If the reader thread has already been started it will just set the shouldListen flag and return
	 * 
	 */
	public static void Listen()
	{
		shouldListen = true;
		// The guard keeps a second reader thread from starting while one exists.
		if(!fThreadRunning)
		{
			fThreadRunning = true;
			fThreadExitByManual = false;
			mThread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					byte[] rData = new byte[128];
					// rlen[0] receives the number of valid bytes in rData.
					int[] rlen = new int[2];
					
					try{
						int st = cardFunction.lc_getAutoReturnedData(mHandle,rData,rlen);
						
						// Status 0 means success; other values skip the logging.
						if(st==0)
						{
							// success, card data
							String code = "";
							for(int i=0;i<rlen[0];i++)
								code += " "+byteToHexString(rData[i]);

							MyLog.Debug("Code = "+code);
						}
					}
					catch(Exception ex)
					{
							
					}
					// The thread reads once, so the next Listen starts a new one.
					fThreadRunning = false;
				}
			});
			
			mThread.start();
		}
	}
	
	/**
	 * Stop listening to the card data port. Note that this only sets the flag.
	 * Listen must be subsequently activated again to start it up again
	 */
	private static void StopListen()
	{
		shouldListen = false;
	}
	
}
