/*
 * Wraps a USB fingerprint reader, driven through a single Oxi_G2010 object, behind LIVESCAN_ calls
 * that return integer status codes: 1 for success, negatives as described in
 * LIVESCAN_GetErrorInfo. Callers go through LIVESCAN_Find (locate the device and ask permission),
 * then LIVESCAN_Init (connect and set isInit), then PrepareCapture, GetFPRawData or GetFPBmpData,
 * EndCapture, and finally Close. Device operations return -5 while isInit is false. Capture and
 * serial-number methods lock on the instance.
 */
package com.QuanoTra.library;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class JG_FprDev {
	private static JG_FprDev mInstance;
	static String TAG = "JG_FprDev";

	 boolean isInit = false;
	static Context mContext;
	/**
	 * The initializer runs inside the constructor, after getInstance has stored the context, so
	 * this object keeps the context of the first getInstance call even though later calls
	 * overwrite mContext.
	 */
	Oxi_G2010 oxi_g2010 = new Oxi_G2010(mContext);
	private JG_FprDev() {
	}

	public static JG_FprDev getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new JG_FprDev();
		}
		OxiLog.Log(TAG, "instance: " + mInstance);
		return mInstance;
	}

	public int LIVESCAN_Find() {
		OxiLog.w(TAG,"------------------LIVESCAN_Find   begin");
		 // Returning 1 means only that a device was found and checkPermission was called; the
		 // grant can be checked later with LIVESCAN_TestPermission.
		 UsbDevice usbDevice = oxi_g2010.findDevice();
		OxiLog.w(TAG,"------------------LIVESCAN_Find   end");
		 if(usbDevice !=null)
		 {
			 oxi_g2010.checkPermission();
			 return 1;
		 }
		 else
		 {
			 OxiLog.w(TAG,"device not find");
			 return -4;
		 }

	}

	public boolean LIVESCAN_TestPermission()
	{
		OxiLog.w(TAG,"------------------LIVESCAN_TestPermission   begin");
		if(oxi_g2010.getDevice() == null)
			return false;
		else {
			OxiLog.w(TAG,"------------------LIVESCAN_TestPermission   end");
			return oxi_g2010.testPermission();
		}
	}
	public int LIVESCAN_Init() {
		OxiLog.w(TAG,"------------------LIVESCAN_Init   begin");
		int	 iret = -4;
		iret = oxi_g2010.createConnection();
		// Connection failures are mapped to the public codes: -1 becomes -4 ("Device does not
		// exist") and -2 becomes -12 ("No permission").
		if (iret == -1 )
			return -4;
		else if(iret == -2)
			return -12;
		byte[] chipId = oxi_g2010.getChipId();
		// Each chip-id byte is logged as a signed decimal, so 0xF0 appears as -16.
		StringBuffer str_chipidString = new StringBuffer();
		for (int i=0;i < chipId.length;i++)
		{
			str_chipidString.append(chipId[i]);
			str_chipidString.append(" ");
		}
		OxiLog.w(TAG,"chipId: "+ str_chipidString);
		isInit = true;

		OxiLog.w(TAG,"------------------LIVESCAN_Init   end");
		return 1;
	}
	public int LIVESCAN_Close()
	{
		if (!isInit)
			return -5;

		// isInit is cleared even if disConnect reports an error, and that error is passed to the
		// caller.
		int iret = oxi_g2010.disConnect();
		isInit = false;
		return  iret;

	}
	public int LIVESCAN_GetChannelCount()
	{		
		if (!isInit)
			return -5;
		else
			return 1;
	}
	public int LIVESCAN_PrepareCapture()
	{
		synchronized (this){
			OxiLog.Log(TAG,"------------------LIVESCAN_PrepareCapture   begin");
			int iRet;
			if (!isInit)
				return -5;
			else {
				iRet = oxi_g2010.wakeupDevice();
				// Only 1 and -9 are passed through; any other wake-up result is reduced to -1.
				if(iRet == 1)
					return 1;
				if(iRet == -9)
					return iRet;
				OxiLog.w(TAG,"------------------LIVESCAN_PrepareCapture   end");


				return -1;
			}


		}
	}
	public int LIVESCAN_GetFPRawData(int iChannelNo, byte[] pszRawData)  {	
		synchronized (this){
			if (!isInit)
				return -5;
			// A touch must be detected (else -10) and the status check must pass (else -11) before
			// the image is captured into pszRawData.
			if(oxi_g2010.checkTouch() == 1)
			{
				int iret = -11;
				iret = oxi_g2010.checkStatus();
				if(iret == 1)
				{
					oxi_g2010.captureImage(pszRawData);
					return 1;
				}
				else
					return -11;

			}
			else
				return -10;
		}
	}
	public int LIVESCAN_GetFPBmpData(int iChannelNo, byte[] pszBmpData)
	{
		synchronized (this){
			if (!isInit)
				return -5;
			if(oxi_g2010.checkTouch() == 1) {
				// 92160 = 256 × 360 bytes, which matches the width and height passed to RawToBmp
				// below.
				byte[] pszRawData = new byte[92160];
				// Re-entering the monitor of this is allowed because Java locks are reentrant. A
				// failed raw capture (-10 or -11) is returned as it is.
				int iret = LIVESCAN_GetFPRawData(1,pszRawData);
				if (iret != 1)
					return iret;
				byte[] tmp = null;
				//存入bitmap
				tmp=ImageUtils.RawToBmp(pszRawData,256,360);
				// pszBmpData must hold at least 93238 bytes, or arraycopy throws.
				System.arraycopy(tmp, 0, pszBmpData, 0, 93238);
				return 1;
			}
			else {
				return -10;
			}
		}

	}
	public int LIVESCAN_EndCapture()
	{
		synchronized (this){
			if (!isInit)
				return -5;
			else {
				if(oxi_g2010.sleepDevice() == 1)
					return 1;
				else
					return -1;
			}


		}
	}
	public int LIVESCAN_GetVersion()
	{
		synchronized (this){
			if (!isInit)
				return -5;
			else
				return 0x00CE;
		}
	}

	public int LIVESCAN_GetDesc( byte[] pszDesc)
	{
		synchronized (this){
			byte[] bRawApir = new byte[1024];
			bRawApir[0] = (byte) 0xFF;
			for(int i=1;i<1024;i++)
				bRawApir[i] = 0x00;
			return 1;
		}
	}

	public String LIVESCAN_GetErrorInfo(int iErrorNo) {
		// Codes that have no case here return null.
		String strMsg = null;

		switch (iErrorNo) {
		case 1:
			strMsg = "Correct";
			break;
		case -1:
			strMsg = "Invalid params";
			break;
		case -4:
			strMsg = "Device does not exist";
			break;
		case -5:
			strMsg = "Device not inited";
			break;
		case -9:
			strMsg = "Flash Error";
			break;
		case -10:
			strMsg = "No touch";
			break;
		case -11:
			strMsg = "Check status error";
			break;
		case -12:
			strMsg = "No permission";
			break;
		}

		return strMsg;
	}
	public int LIVESCAN_READ_SN3(byte[] sn3)
	{
		synchronized (this){
			if (!isInit)
				return -5;
			// The caller's buffer must hold 32 bytes; those bytes are taken from offset 8 of the
			// device reply.
			if (sn3.length < 32)
				return -1;
			byte[] temp = oxi_g2010.readSN3();
			StringBuffer str_sn3 = new StringBuffer();
			for (int i=0;i < temp.length;i++)
			{
				str_sn3.append(temp[i]);
				str_sn3.append("-");
			}
			OxiLog.w(TAG,"read sn3: "+ str_sn3);
			System.arraycopy(temp, 8, sn3, 0, 32);
			return 1;
		}
	}
	public int LIVESCAN_Write_SN3(byte[] sn3)
	{
		synchronized (this) {
			// Valid lengths are 1 to 32.
			if(sn3.length > 32 || sn3.length == 0)
				return -1;
			// only ASCII digits and letters are accepted
			for(int i = 0;i < sn3.length;i++){
				byte temp = sn3[i];
				// The accepted ranges are 0x30–0x39, 0x41–0x5A and 0x61–0x7A. For example, '-'
				// (0x2D) falls below 0x30 and gives -1.
				if((temp<0x30)||(temp>0x39 && temp<0x41)||(temp>0x5A && temp<0x61)||(temp>0x7A))
					return -1;
			}
			// Input is validated before the init check, so bad input gives -1 even when the device
			// is not inited.
			if (!isInit)
				return -5;
			int result = oxi_g2010.writeSN3(sn3);
			return result;
		}
	}
	public int LIVESCAN_READ_ProductSN(byte[] sn)
	{
		synchronized (this){
			if (!isInit)
				return -5;
			if (sn.length < 20)
				return -1;
			// Copies the first 20 bytes of the product serial into sn.
			System.arraycopy(oxi_g2010.readProdctSN(), 0, sn, 0, 20);
			return 1;
		}
	}
	public int LIVESCAN_READ_FirmwareVersion(byte[] fmVersion)
	{
		synchronized (this){
			OxiLog.w(TAG,"------------------read readFmVersion begin");
			if (!isInit)
				return -5;
			if (fmVersion.length < 4)
				return -1;
			byte[] temp = oxi_g2010.readFmVersion();
			StringBuffer sb_fm = new StringBuffer();
			for (int i=0;i < temp.length;i++)
			{
				sb_fm.append(temp[i]);
				sb_fm.append(" ");
			}
			OxiLog.w(TAG,"read fmVersion: "+ sb_fm);
			// The four version bytes start at offset 8 of the reply.
			System.arraycopy(temp, 8, fmVersion, 0, 4);
			OxiLog.w(TAG,"------------------read readFmVersion end");
			return 1;
		}
	}
	public int LIVESCAN_UPDATE_Firmware(byte[] fileStream)
	{
		OxiLog.w(TAG,"------------------  updateFmVersion begin");
		if (!isInit)
			return -5;
		// Images of 102400 bytes or more are rejected with -1.
		if (fileStream.length >= 100*1024)
			return -1;
		int result = oxi_g2010.updateFirmware(fileStream);
		try {
			// The 5 s pause runs after every update attempt; an interrupt is only printed, and the
			// update result is still returned.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		OxiLog.w(TAG,"------------------updateFmVersion end");

		return  result;
	}

	// key 1 - 3
	public int LIVESCAN_WriteKey(int ChannelNo,byte[] key) {
		if (!isInit)
			return -5;
		// The key length must be between 1 and 4095 bytes, and ChannelNo must be between 1 and 3.
		if(key.length >= 0x1000 || key.length == 0 )
			return -1;
		if(ChannelNo <=0 || ChannelNo >3)
			return -1;
		int result = oxi_g2010.writeKey(ChannelNo,key);
		return result;
	}

	public int LIVESCAN_ReadKey(int ChannelNo, byte[] inData) {
		if (!isInit)
			return -5;

		if(ChannelNo <=0 || ChannelNo >3)
			return -1;
		// Reading needs a buffer of at least 4096 bytes (0x1000), one more than the largest key
		// that can be written.
		if(inData.length < 0x1000 || inData.length == 0 )
			return -1;
		int result = oxi_g2010.readKey(ChannelNo, inData);
		return result;
	}
}
