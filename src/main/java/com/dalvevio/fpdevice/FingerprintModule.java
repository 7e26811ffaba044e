/*
 * Drives a USB fingerprint module from Android: it finds one of several known USB devices, opens
 * its bulk endpoints and exchanges framed command and response packages with it. A command is
 * built by FillPackage, wrapped with header, address and checksum by EnCode, and sent by
 * SendPackage through LibUSBDownData, whose framing depends on devtype. Replies come back through
 * GetPackage and DeCode, and VerifyResponsePackage turns them into the module's confirmation code.
 * Capture, enrol and template generation run on a WorkThread that polls the sensor, fills the
 * public result buffers and reports progress as Handler messages, coordinated with StopWork
 * through g_bIsStart and g_bExit. Call order matters: SetContextHandler first, ResumeRegister
 * before requestPermission, and OpenDevice before any command.
 */
package com.dalvevio.fpdevice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fpi.GpioControl;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.Toast;

import com.dalvevio.data.Conversions;
import com.dalvevio.fpcore.FPMatch;

import java.util.HashMap;
import java.util.Iterator;

public class FingerprintModule{
	static {System.loadLibrary("fgtitinit");}
	/**
	 * Native method from the fgtitinit library; FPOpenDevice calls it with 1 and then 2 to fill
	 * the 4-byte value it passes to FPVfyDev.
	 */
	public native void GetLinkInfo(int iport,byte[] buffer);
	/**
	 * Action of the PendingIntent built in ResumeRegister; mUsbReceiver matches it to tell a
	 * permission reply apart from attach and detach broadcasts.
	 */
	public final static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	/**
	 * Milliseconds allowed for control and bulk transfers, and for GetPackage when it is given 0.
	 */
	private static final int TIME_OUT=10000;

	/**
	 * Extended image geometry, one byte per pixel: 256 x 360 = 92160 raw bytes, selected when
	 * m_ImageType is not 0.
	 */
	private static final int RESIMAGE_X=256;  //fp image col len
	private static final int RESIMAGE_Y=360;  //fp image row len
	private static final int RESRAW_SIZE=RESIMAGE_X*RESIMAGE_Y;
	/**
	 * Bitmap size is a 54-byte file and info header plus a 1024-byte palette (256 entries of 4
	 * bytes) plus the pixels: 1078 + 92160 = 93238 here and 1078 + 73728 = 74806 for the standard
	 * image.
	 */
	private static final int RESBMP_SIZE=54+1024+RESRAW_SIZE;
	
	/**
	 * Standard image geometry: 256 x 288 = 73728 raw bytes, used when m_ImageType is 0.
	 */
	private static final int STDIMAGE_X=256;   //fp image col len
	private static final int STDIMAGE_Y=288;   //fp image row len
	private static final int STDRAW_SIZE=STDIMAGE_X*STDIMAGE_Y;
	private static final int STDBMP_SIZE=54+1024+STDRAW_SIZE;
	
	private static final byte STORE_CHAR=6;

	/**
	 * Upper bound on a package before and after EnCode; FillPackage, EnCode and SendPackage each
	 * reject anything larger, and the command methods size their send and receive buffers with it.
	 */
	private static final int MAX_PACKAGE_SIZE=350;
	private static final int HEAD_LENGTH=3;
	private static final int EP_IN=0x81;
	private static final int EP_OUT=0x02;

	/**
	 * Package type byte that FillPackage writes at index 0; it accepts only CMD, DATA and ENDDATA,
	 * while replies are checked against RESPONSE in VerifyResponsePackage.
	 */
	private static final byte CMD=0x1;
	private static final byte DATA=0x2;
	private static final byte RESPONSE=0x7;
	private static final byte ENDDATA=0x8;
	
	/**
	 * Instruction codes that the FP command methods place as the first content byte of a CMD
	 * package.
	 */
	private static final byte GET_IMAGE=0x01;
	private static final byte GEN_CHAR=0x02;
	private static final byte MATCH=0x03;
	private static final byte SEARCH=0x04;
	private static final byte REG_BAUD=0x04;
	private static final byte REG_SECURE_LEVEL=0x05;
	private static final byte REG_MODULE=0x05;
	private static final byte LOAD_CHAR=0x07;
	private static final byte UP_CHAR=0x08;
	private static final byte DOWN_CHAR=0x09;
	private static final byte UP_IMAGE=0x0A;
	private static final byte DOWN_IMAGE=0x0B;
	private static final byte DEL_CHAR=0x0C;
	private static final byte ENROLL=0x10;
	private static final byte IDENTIFY=0x11;
	private static final byte REG_PACKETSIZE=0x06;
	
	private static final byte GET_RANDOM=0x14;
	private static final byte VFY_PWD=0x13;
	private static final byte SET_PWD=0x12;
	private static final byte SET_CHIPADDR=0x15;
		
	private static final byte BURN_CODE=0x1A;
	private static final byte GEN_BINIMAGE=0x1C;
	private static final byte HIGH_SPEED_SEARCH=0x1B;
	private static final byte TEMPLATE_NUM=0x1D;
	private static final byte READ_INDEXTABLE=0x1F;

	private static final byte USERDEFINE=0x1E;
	private static final byte READ_INFPAGE=0x16;
	private static final byte WRITE_NOTEPAD=0x18;
	private static final byte READ_NOTEPAD=0x19;
	private static final byte PORT_CONTROL=0x17;
	
	private static final byte GETIMAGEX=0x30;
	private static final byte UPIMAGEX=0x31;
	private static final byte GENCHAREX=0x32;
	
	private static final byte OPENDOOR=0x54;
	private static final byte READCARDSN=0x50;
	private static final byte CALIBRATESENSOR=0x40;
	private static final byte INITIAL_SENSOR=(byte) 0xD0;
	private static final byte GEN_CHAREX=0x32;
	private static final byte GET_IMAGEEX=0x30;
	private static final byte UP_IMAGEEX=0x31;
	
	private static final byte WRITE_REG=0x0E;
	private static final byte READ_PAR_TABLE=0x0F;
	
	private static final int NCM_IMAGE=0x01;
	private static final int NCM_ENROL=0x02;
	private static final int NCM_GENCHAR=0x03;
	
	private static final byte EMPTY=0x0D;
	
	private Handler mHandler=null;
	/**
	 * Read by every image method to choose between the STD and RES sizes, so it must not change
	 * between a capture and reading that capture's results.
	 */
	private int m_ImageType=0;  //0->std image 1->ex image
	/**
	 * Set by FPOpenDevice and cleared by FPCloseDevice. g_IsOpen means the USB connection opened,
	 * and g_IsLink that the module also accepted a password. The worker refuses to run unless both
	 * are true.
	 */
	private boolean g_IsOpen=false;
	private boolean g_IsLink=false;
	private boolean g_bExit=false; //exit workthread
	/**
	 * Counts 100 ms polls that did not give the result being waited for; going past 100 ends the
	 * worker with message 8.
	 */
	private int g_iTimeCount=0;
	/**
	 * True from WorkThread construction until run() ends; CaptureImage, GenerateTemplate and
	 * EnrolTemplate start a new worker only while it is false.
	 */
	private boolean g_bIsStart=false;
	
	//output parameter
	public byte bmpdata[]=new byte[RESBMP_SIZE];
	/**
	 * Results written by the worker and read by GetRawImage, GetBmpImage and the template getters.
	 * The image buffers are sized for the larger RES image, so either image type fits. refdata
	 * receives the 512-byte enrolled template and matdata the template from a single capture.
	 */
	public int bmpsize[]=new int[1];
	public byte rawdata[]=new byte[RESRAW_SIZE];
	public int rawsize[]=new int[1];
	public byte refdata[]=new byte[512];
	public int refsize[]=new int[1];
	public byte matdata[]=new byte[512];
	public int matsize[]=new int[1];

	//***********************************LibUSB*********************************************
	private static final int Usb_Request_Type0=0x80;
	/**
	 * Used as the request field of control transfers: Usb_Request_Type1 before a command package
	 * in LibUSBDownData, and Usb_Request_Type7 before template, data and image transfers.
	 */
	private static final int Usb_Request_Type1=0x00;
	private static final int Usb_Request_Type2=0x00;
	private static final int Usb_Request_Type3=0x20;
	private static final int Usb_Request_Type5=0x60;
	private static final int Usb_Request_Type4=0x40;
	private static final int Usb_Request_Type6=0x00;
	private static final int Usb_Request_Type7=0x01;
	private static final int Usb_Request_Type8=0x02;
	private static final int Usb_Request_Type9=0x03;

	private Context pContext=null;
	/**
	 * Set to 0, 1 or 2 from the matched vendor and product ids in usb_get_device. It picks the
	 * transfer framing in the LibUSB methods, and any other value makes them return -1.
	 */
	private int devtype=0;
	private UsbManager usbManager=null;
	private UsbDevice usbDevice=null;
	private UsbDeviceConnection usbConn=null;
	private UsbEndpoint usbEndpointIn=null;
	private UsbEndpoint usbEndpointOut=null;
	/**
	 * Max packet sizes of the bulk endpoints; usb_read_device and usb_write_device split every
	 * transfer into chunks of this size.
	 */
	private int m_nEPInSize;
	private int m_nEPOutSize;

	public boolean bAutoPermission=false;
    
	/**
	 * Created by ResumeRegister and used by requestPermission, so ResumeRegister must run first.
	 */
	private PendingIntent mPermissionIntent;	
	private IntentFilter filter;

	/**
	 * Handles the three actions registered by ResumeRegister and reports each as message 1. arg1
	 * is 1 on attach (a permission request follows) and 2 on detach (the device is then closed and
	 * any worker stopped). It is 0 when permission is granted and OpenDevice returns 0, -1 when
	 * permission is granted without a device extra, and -2 when permission is denied or OpenDevice
	 * fails.
	 */
	private final BroadcastReceiver mUsbReceiver=new BroadcastReceiver() {
		public void onReceive(Context context,Intent intent) {
			String action=intent.getAction();
			if(ACTION_USB_PERMISSION.equals(action)) {
				// Locks the receiver itself, which is the same monitor requestPermission holds
				// while it issues the request.
				synchronized (this) {
					UsbDevice device=intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if(device!=null) {
							// OpenDevice both opens USB and verifies the module password, so a
							// nonzero result covers either failure; -1 and every other nonzero
							// code are reported alike as -2.
							int iret=OpenDevice();
							if (iret==-1){
								PostNclMsg(1,-2);
							}else if(iret!=0) {
								PostNclMsg(1,-2);
							}else{
								PostNclMsg(1,0);
							}
						}else {
							PostNclMsg(1,-1);
						}
					}else {
						PostNclMsg(1,-2);
					}
				}
			}else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				PostNclMsg(1,1);
				requestPermission();
			}else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				PostNclMsg(1,2);
				CloseDevice();
			}
		}
	};

	/**
	 * Controls whether the enrol and template workers upload each captured image and rebuild
	 * bmpdata; the capture worker always uploads. Defaults to true.
	 */
	public void SetUpImage(boolean isup){
		bUpImage=isup;
	};
	private boolean bUpImage=true;
	
	/**
	 * Builds a comma-prefixed uppercase hex list of the first nLen bytes and shows it as a Toast.
	 * Toast.makeText needs a thread with a Looper, so call it from the UI thread.
	 */
	private void DebugShowInfo(byte[] pData,int nLen) {
		String strdbg="";
		for(int i=0;i<nLen;i++) {
			strdbg=strdbg+","+Integer.toHexString(pData[i]&0xFF).toUpperCase();
		}
		Toast.makeText(pContext,strdbg,5000).show();
	}

	/**
	 * Searches the attached devices for the same vendor and product pairs as usb_get_device and
	 * takes the first match. If permission is already held it opens the device directly; otherwise
	 * the answer arrives later in mUsbReceiver. With no matching device nothing happens. pContext
	 * must be an Activity, or the cast throws.
	 */
	public void requestPermission() {
		UsbManager pmusbManager=(UsbManager)((Activity)pContext).getSystemService(pContext.USB_SERVICE);
		if(pmusbManager==null) {
			PostNclMsg(1,-2);
			return;
		}
		UsbDevice pmusbDevice=null;
		HashMap<String,UsbDevice> devlist=pmusbManager.getDeviceList();
		Iterator<UsbDevice> deviter=devlist.values().iterator();
		while(deviter.hasNext()) {
			UsbDevice tmpusbdev=deviter.next();
			if(tmpusbdev.getVendorId()==0x0457&&tmpusbdev.getProductId()==0x9015) {
				pmusbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x2009&&tmpusbdev.getProductId()==0x7638) {
				pmusbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x2109&&tmpusbdev.getProductId()==0x7638) {
				pmusbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x0483 && tmpusbdev.getProductId()==0x5720) {
	    		pmusbDevice=tmpusbdev;
				break;
	    	}
		}
		if(pmusbDevice!=null) {
			if(pmusbManager.hasPermission(pmusbDevice)) {
				OpenDevice();
			}else {
				synchronized(mUsbReceiver) {
					pmusbManager.requestPermission(pmusbDevice,mPermissionIntent);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	private boolean usb_get_device() {
		// Keeps the first device matching one of four vendor and product pairs in usbDevice and
		// sets devtype: 0 for the first pair, 1 for the two pairs sharing product 0x7638, and 2
		// for the last. Returns false without a context or UsbManager, and otherwise true exactly
		// when usbDevice is set.
		if(pContext==null)
			return false;
		usbManager=(UsbManager)((Activity)pContext).getSystemService(pContext.USB_SERVICE);
		if(usbManager==null) {
			return false;
		}
		HashMap<String,UsbDevice> devlist=usbManager.getDeviceList();
		Iterator<UsbDevice> deviter=devlist.values().iterator();
		while(deviter.hasNext()) {
			UsbDevice tmpusbdev=deviter.next();
			if(tmpusbdev.getVendorId()==0x0457&&tmpusbdev.getProductId()==0x9015) {
				devtype=0;
				usbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x2009&&tmpusbdev.getProductId()==0x7638) {
				devtype=1;
				usbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x2109&&tmpusbdev.getProductId()==0x7638) {
				devtype=1;
				usbDevice=tmpusbdev;
				break;
			}else if(tmpusbdev.getVendorId()==0x0483 && tmpusbdev.getProductId()==0x5720) {
	    		devtype=2;
	    		usbDevice=tmpusbdev;
				break;
	    	}
		}
		if(usbDevice!=null)
			return true;
		else
			return false;
	}

	/**
	 * Requires usb_get_device to have set usbManager and usbDevice. It claims interface 0 with
	 * force, detaching any kernel driver, then records the bulk IN and OUT endpoints and their max
	 * packet sizes. Interface 0 must have both endpoints, since their sizes are read
	 * unconditionally.
	 */
	private boolean usb_open_device() {
		usbConn=usbManager.openDevice(usbDevice);
		if(usbConn==null) {
			return false;
		}
		UsbInterface usbInterface=usbDevice.getInterface(0);
		usbConn.claimInterface(usbInterface,true);
		// When several bulk endpoints share a direction, the last one listed is the one kept.
		for(int i=0;i<usbInterface.getEndpointCount();i++) {
			if(usbInterface.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if(usbInterface.getEndpoint(i).getDirection()==UsbConstants.USB_DIR_IN) {
					usbEndpointIn=usbInterface.getEndpoint(i);
				}else if(usbInterface.getEndpoint(i).getDirection()==UsbConstants.USB_DIR_OUT) {
					usbEndpointOut=usbInterface.getEndpoint(i);
				}
			}
		}
		m_nEPInSize=usbEndpointIn.getMaxPacketSize();
		m_nEPOutSize=usbEndpointOut.getMaxPacketSize();
		return true;
	}

	/**
	 * Closes the connection if there is one and reports success in every case, so FPCloseDevice
	 * always returns 0.
	 */
	private boolean usb_close_device() {
		if(usbConn!=null) {
			usbConn.close();
		}
		return true;
	}
	
	/**
	 * Returns controlTransfer's byte count or its negative error, or -1 when there is no
	 * connection. Each caller passes a 10-byte buffer and ignores the result.
	 */
	private int usb_controlmsg(
			int requesttype,
			int request,
			int value,
			int index,
			byte[] buffer,
			int length,
			int timeout) {
		if(usbConn!=null) {
			return usbConn.controlTransfer(
					requesttype,
					request,
					value,
					index,
					buffer,
					length,
					timeout);
		}else
			return -1;
	}
	
	/**
	 * A single bulk IN transfer of up to length bytes, not split by packet size as usb_read_device
	 * does. Returns bulkTransfer's count, or -1 when there is no connection.
	 */
	private int usb_bulkread(
			byte[] buffer,
			int length,
			int timeout) {
		if(usbConn!=null) {
			return usbConn.bulkTransfer(usbEndpointIn,buffer,length,timeout);
		}else
			return -1;
	}

	/**
	 * Reads datasize bytes as n full-packet transfers plus one remainder transfer. Each is staged
	 * through a 512-byte buffer and copied to its offset in databuf. For example, 13 status bytes
	 * with a 64-byte max packet give n=0 and r=13: one transfer into offset 0. The result is 0
	 * whenever usbConn is set and -1 otherwise; bulkTransfer's counts are not passed on.
	 */
	private int usb_read_device(byte[] databuf,int datasize,int timeout) {
		if(usbConn!=null) {
			int n=datasize/m_nEPInSize;
			int r=datasize%m_nEPInSize;
			byte[] tmpbuf=new byte[512];
			int i=0;
			for(i=0;i<n;i++) {
				usbConn.bulkTransfer(usbEndpointIn,tmpbuf,m_nEPInSize,timeout);
				System.arraycopy(tmpbuf,0,databuf,i*m_nEPInSize,m_nEPInSize);
			}
			// i equals n after the loop, so the remainder lands right after the last full packet.
			if(r>0) {
				usbConn.bulkTransfer(usbEndpointIn,tmpbuf,r,timeout);
				System.arraycopy(tmpbuf,0,databuf,i*m_nEPInSize,r);
			}
			return 0;
		}else
			return -1;
	}

	/**
	 * Mirror of usb_read_device for the OUT endpoint: each max-packet slice is copied into a
	 * 512-byte staging buffer and sent, then the remainder. A 31-byte header with 64-byte packets
	 * goes as one 31-byte transfer. Returns 0 whenever a connection exists and -2 otherwise.
	 */
	private int usb_write_device(byte[] databuf,int datasize,int timeout) {
		if(usbConn!=null) {
			int n=datasize/m_nEPOutSize;
			int r=datasize%m_nEPOutSize;
			byte[] tmpbuf=new byte[512];
			int i=0;
			for(i=0;i<n;i++) {
				System.arraycopy(databuf,i*m_nEPOutSize,tmpbuf,0,m_nEPOutSize);
				usbConn.bulkTransfer(usbEndpointOut,tmpbuf,m_nEPOutSize,timeout);
			}
			if(r>0) {
				System.arraycopy(databuf,i*m_nEPOutSize,tmpbuf,0,r);
				usbConn.bulkTransfer(usbEndpointOut,tmpbuf,r,timeout);
			}
			return 0;
		}else
			return -2;
	}
	//////////////////////////////////////////////////////////////////////////////////

	private boolean LibUSBOpen() {
		// The lookup must succeed before opening, because usb_open_device relies on the usbManager
		// and usbDevice it sets.
		if(usb_get_device()) {
			return usb_open_device();
		}else {
			return false;
		}
	}

	private boolean LibUSBClose() {
		return usb_close_device();
	}

	/**
	 * Sends one encoded package or data block after a fixed 50 ms pause, framed by devtype. Type 0
	 * announces the length with a control transfer whose value is nLen, then writes the bytes and
	 * returns usb_write_device's code. Types 1 and 2 send a 31-byte header, then the data, then
	 * read a 13-byte status, returning 0 on success and -1 on any failed step. An unknown devtype
	 * gives -1.
	 */
	private int LibUSBDownData(byte[] DataBuf,int nLen) {
		SystemClock.sleep(50);
		switch(devtype) {
		case 0:
			byte[] buf=new byte[10];
			usb_controlmsg(0xC0,Usb_Request_Type1,nLen,0,buf,10,TIME_OUT);
			return usb_write_device(DataBuf,nLen,TIME_OUT);
		case 1:
			int r=0;
			// Fixed header bytes; only bytes 8 to 11 change per call. The array has 33 bytes, but
			// only the first 31 are sent.
			byte[] do_CBW=new byte[33];
			byte[] di_CSW=new byte[16];
	    	for(int i=0;i<33;i++){do_CBW[i]=0x00;}
	    	do_CBW[0]=(byte) 0x55;
	    	do_CBW[1]=(byte) 0x53;
	    	do_CBW[2]=(byte) 0x42;
	    	do_CBW[3]=(byte) 0x43;
	    	do_CBW[4]=(byte) 0xB0;
	    	do_CBW[5]=(byte) 0xFA;
	    	do_CBW[6]=(byte) 0x69;
	    	do_CBW[7]=(byte) 0x86;
	    	do_CBW[8]=(byte) 0x00;
	    	do_CBW[9]=(byte) 0x00;
	    	do_CBW[10]=(byte) 0x00;
	    	do_CBW[11]=(byte) 0x00;
	    	do_CBW[12]=(byte) 0x00;
	    	do_CBW[13]=(byte) 0x00;
	    	do_CBW[14]=(byte) 0x0A;
	    	do_CBW[15]=(byte) 0x86;	//flags
	    	for(int i=0;i<16;i++){di_CSW[i]=0x00;}

	    	// Bytes 8 to 11 hold nLen little-endian, so nLen=12 gives 0C 00 00 00.
	    	do_CBW[8]=(byte)(nLen&0xFF);
	    	do_CBW[9]=(byte)((nLen>>8)&0xFF);
	    	do_CBW[10]=(byte)((nLen>>16)&0xFF);
	    	do_CBW[11]=(byte)((nLen>>24)&0xFF);
	    	
	    	// Header, data and status must go in this order; a failing write of the header or data
	    	// returns before the status read.
	    	r=usb_write_device(do_CBW,31,TIME_OUT);
	    	
	    	if (r!=0) return -1;
	    	
	    	r=usb_write_device(DataBuf,nLen,TIME_OUT);
        	if (r!=0) return -1;
        	
        	// The status must carry 'S' at byte 3 and 0 at byte 12. Byte 3 is then overwritten
        	// before the loop compares reply bytes 0 to 11 with the sent header, so in effect
        	// bytes 0-2 and 4-11 must echo it.
        	r=usb_read_device(di_CSW,13,TIME_OUT);
	    	if (di_CSW[3]=='S' && di_CSW[12]==0) {di_CSW[3]='C';}//success
	    	else{ return -1;}//fail
	    	
	    	for(int i=0;i<12;i++){
	    		if (di_CSW[i]!=do_CBW[i]) return -1;
	    	}
	    	
	    	r=0;
	    	
	    	return r;
		// Same exchange as type 1, but only status bytes 3 and 12 are checked; there is no
		// comparison with the header.
		case 2:
	    	r=0;
	    	byte[] do_CBW1=new byte[33];
			byte[] di_CSW1=new byte[16];
	    	for(int i=0;i<33;i++){do_CBW1[i]=0x00;}
	    	do_CBW1[0]=(byte) 0x55;
	    	do_CBW1[1]=(byte) 0x53;
	    	do_CBW1[2]=(byte) 0x42;
	    	do_CBW1[3]=(byte) 0x43;
	    	do_CBW1[4]=(byte) 0xB0;
	    	do_CBW1[5]=(byte) 0xFA;
	    	do_CBW1[6]=(byte) 0x69;
	    	do_CBW1[7]=(byte) 0x86;
	    	do_CBW1[8]=(byte) 0x00;
	    	do_CBW1[9]=(byte) 0x00;
	    	do_CBW1[10]=(byte) 0x00;
	    	do_CBW1[11]=(byte) 0x00;
	    	do_CBW1[12]=(byte) 0x00;
	    	do_CBW1[13]=(byte) 0x00;
	    	do_CBW1[14]=(byte) 0x0A;
	    	do_CBW1[15]=(byte) 0x86;	//flags
	    	for(int i=0;i<16;i++){di_CSW1[i]=0x00;}
	    	
	    	do_CBW1[8]=(byte)(nLen&0xFF);
            do_CBW1[9]=(byte)((nLen>>8)&0xFF);
            do_CBW1[10]=(byte)((nLen>>16)&0xFF);
            do_CBW1[11]=(byte)((nLen>>24)&0xFF);
	    	
	    	r=usb_write_device(do_CBW1,31,TIME_OUT);
	    	
	    	if (r!=0) return -1;
	    	
	    	r=usb_write_device(DataBuf,nLen,TIME_OUT);
        	if (r!=0) return -1;
        	
        	r=usb_read_device(di_CSW1,13,TIME_OUT);
	    	if (di_CSW1[3]=='S' && di_CSW1[12]==0) {di_CSW1[3]='C';}//success
	    	else{ return -1;}//fail
	    	
	    	r=0;
	    	
	    	return r;
		default:
			return -1;
		}
	}

	/**
	 * Data-phase variant used for template download. Type 0 announces the length with
	 * Usb_Request_Type7 instead of Usb_Request_Type1 and skips the 50 ms pause; types 1 and 2
	 * reuse LibUSBDownData unchanged.
	 */
	private int LibUSBDownData1(byte[] DataBuf,int nLen) {
		switch(devtype) {
		case 0:
			byte[] buf=new byte[10];
			usb_controlmsg(0xC0,Usb_Request_Type7,nLen,0,buf,10,TIME_OUT);
			return usb_write_device(DataBuf,nLen,TIME_OUT);
		case 1:
			return LibUSBDownData(DataBuf,nLen);
		case 2:
			return LibUSBDownData(DataBuf,nLen);
		default:
			return -1;
		}
	}

	/**
	 * Zeroes the first size bytes; size must not exceed pbuf.length.
	 */
	private void memset(byte[] pbuf,int size) {
		for(int i=0;i<size;i++) {
			pbuf[i]=0;
		}
	}

	/**
	 * Byte-by-byte copy that throws ArrayIndexOutOfBoundsException if either range runs past its
	 * array, so destinations must be sized for the full count.
	 */
	private void memcpy(byte[] dstbuf,int dstoffset,byte[] srcbuf,int srcoffset,int size) {
		for(int i=0;i<size;i++) {
			dstbuf[dstoffset+i]=srcbuf[srcoffset+i];
		}
	}

	/**
	 * An equality test over the first size bytes: -1 at the first difference, 0 when all match,
	 * with no ordering result.
	 */
	private int memcmp(byte[] dstbuf,byte[] srcbuf,int size) {
		for(int i=0;i<size;i++) {
			if(dstbuf[i]!=srcbuf[i])
				return -1;
		}
		return 0;
	}

	/**
	 * Reads nLen bytes from the module using the devtype framing. Type 0 announces the length with
	 * Usb_Request_Type7 and does one bulk read, where any non-negative count counts as success.
	 * Types 1 and 2 send a 31-byte header with byte 12 set to 0x80 and byte 15 set to 0x85, read
	 * the data, then read a 13-byte status. Type 1 uses TIME_OUT throughout, while type 2 uses the
	 * Timeout argument. Returns 0 or -1.
	 */
	private int LibUSBGetData(byte[] DataBuf,int nLen,int Timeout) {
		switch(devtype) {
		case 0:
			byte[] buf=new byte[10];
			usb_controlmsg(0xC0,Usb_Request_Type7,nLen,0,buf,10,TIME_OUT);
			if(usb_bulkread(DataBuf,nLen,TIME_OUT)>=0)
				return 0;
			else
				return -1;
		case 1:
			int r=0;
			byte[] do_CBW=new byte[33];
			byte[] di_CSW=new byte[16];
	    	for(int i=0;i<33;i++){do_CBW[i]=0x00;}
	    	do_CBW[0]=(byte) 0x55;
	    	do_CBW[1]=(byte) 0x53;
	    	do_CBW[2]=(byte) 0x42;
	    	do_CBW[3]=(byte) 0x43;
	    	do_CBW[4]=(byte) 0xB0;
	    	do_CBW[5]=(byte) 0xFA;
	    	do_CBW[6]=(byte) 0x69;
	    	do_CBW[7]=(byte) 0x86;
	    	do_CBW[8]=(byte) 0x00;
	    	do_CBW[9]=(byte) 0x00;
	    	do_CBW[10]=(byte) 0x00;
	    	do_CBW[11]=(byte) 0x00;
	    	do_CBW[12]=(byte) 0x80;
	    	do_CBW[13]=(byte) 0x00;
	    	do_CBW[14]=(byte) 0x0A;
	    	do_CBW[15]=(byte) 0x85;
	    	for(int i=0;i<16;i++){di_CSW[i]=0x00;}
	    	
	    	do_CBW[8]=(byte)(nLen&0xFF);
	    	do_CBW[9]=(byte)((nLen>>8)&0xFF);
	    	do_CBW[10]=(byte)((nLen>>16)&0xFF);
	    	do_CBW[11]=(byte)((nLen>>24)&0xFF);
	    	
	    	r=usb_write_device(do_CBW,31,TIME_OUT);
	    	
	    	if (r<0) return -1;
	    	
	    	r=usb_read_device(DataBuf,nLen,TIME_OUT);
        	if (r<0) return -1;
        	
        	r=usb_read_device(di_CSW,13,TIME_OUT);
	    	// Besides 'S' at byte 3 and 0 at byte 12, type 1 requires reply bytes 4 to 7 to equal
	    	// the sent header's bytes 4 to 7.
	    	if (!(di_CSW[3]=='S' && di_CSW[12]==0)) return -1;//fail
	    	
	    	for(int i=4;i<8;i++){
	    		if (di_CSW[i]!=do_CBW[i]) return -1;
	    	}
	    	
	    	r=0;
	    	return r;
		case 2:
	    	r=0;
	    	byte[] do_CBW1=new byte[33];
			byte[] di_CSW1=new byte[16];
	    	for(int i=0;i<33;i++){do_CBW1[i]=0x00;}
	    	do_CBW1[0]=(byte) 0x55;
	    	do_CBW1[1]=(byte) 0x53;
	    	do_CBW1[2]=(byte) 0x42;
	    	do_CBW1[3]=(byte) 0x43;
	    	do_CBW1[4]=(byte) 0xB0;
	    	do_CBW1[5]=(byte) 0xFA;
	    	do_CBW1[6]=(byte) 0x69;
	    	do_CBW1[7]=(byte) 0x86;
	    	do_CBW1[8]=(byte) 0x00;
	    	do_CBW1[9]=(byte) 0x00;
	    	do_CBW1[10]=(byte) 0x00;
	    	do_CBW1[11]=(byte) 0x00;
	    	do_CBW1[12]=(byte) 0x80;
	    	do_CBW1[13]=(byte) 0x00;
	    	do_CBW1[14]=(byte) 0x0A;
	    	do_CBW1[15]=(byte) 0x85;
	    	for(int i=0;i<16;i++){di_CSW1[i]=0x00;}

	    	do_CBW1[8]=(byte)(nLen&0xFF);
            do_CBW1[9]=(byte)((nLen>>8)&0xFF);
            do_CBW1[10]=(byte)((nLen>>16)&0xFF);
            do_CBW1[11]=(byte)((nLen>>24)&0xFF);
	    	
            r=usb_write_device(do_CBW1,31,Timeout);
	    	
	    	if (r<0) return -1;
	    	
	    	r=usb_read_device(DataBuf,nLen,Timeout);
        	if (r<0) return -1;
        	
        	r=usb_read_device(di_CSW1,13,Timeout);
	    	if (!(di_CSW1[3]=='S' && di_CSW1[12]==0)) return -1;//fail
	    	
	    	r=0;
	    	return r;
		default:
			return -1;
		}
	}

	/**
	 * Uploads an image in equal chunks sized by devtype. Type 0 makes one control announcement and
	 * then 8 bulk reads of nLen/8; type 1 makes 8 LibUSBGetData calls with a 10 s timeout; type 2
	 * makes 2 calls with 50 s. For the 73728-byte standard image, that is 9216 bytes per chunk for
	 * types 0 and 1 and 36864 for type 2. Returns 0 or -1, and -1 for an unknown devtype.
	 */
	private int LibUSBGetImage(byte[] DataBuf,int nLen) {
		switch(devtype) {
		case 0:
			byte[] buf=new byte[10];
			int len=nLen/8;
			byte[] tmpbuf=new byte[len];
			usb_controlmsg(0xC0,Usb_Request_Type7,nLen,0,buf,10,TIME_OUT);
			int r=0;
			for(int i=0;i<8;i++) {
				r=usb_bulkread(tmpbuf,len,TIME_OUT);
				for(int j=0;j<len;j++) {
					DataBuf[len*i+j]=tmpbuf[j];
				}
			}
			if(r>=0) {
				return 0;
			}else {
				return -1;
			}
		case 1:
			r=0;
			int n=8;
			int l=nLen/n;
			byte[] ebuf=new byte[l];
			
			int k=0;
			for(k=0;k<n;k++) {
				r=LibUSBGetData(ebuf,l,10000);
				for(int j=0;j<l;j++) {
					DataBuf[l*k+j]=ebuf[j];
				}
			}

			if(r>=0) {
				return 0;
			}else {
				return -1;
			}
		case 2:
			r=0;
			int n1=2;
			int l1=nLen/n1;
			byte[] ebuf1=new byte[l1];
			
			int k1=0;
			for(k1=0;k1<n1;k1++) {
				r=LibUSBGetData(ebuf1,l1,50000);
				for(int j=0;j<l1;j++) {
					DataBuf[l1*k1+j]=ebuf1[j];
				}
			}

			if(r>=0) {
				return 0;
			}else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Downloads an image. Type 0 announces nLen, then writes four quarters in order and stops at
	 * the first write that returns nonzero; nLen must divide by 4 for every byte to go out
	 * (73728/4 = 18432). Types 1 and 2 send the image as one LibUSBDownData block.
	 */
	private int LibUSBDownImage(byte[] DataBuf,int nLen) {
		switch(devtype) {
		case 0:
			byte[] buf=new byte[10];
			int len=nLen/4;
			byte[] tmpbuf=new byte[len];
			usb_controlmsg(0xC0,Usb_Request_Type7,nLen,0,buf,10,TIME_OUT);
			int  nRet=0;
			for(int i=0;i<len;i++) {
				tmpbuf[i]=DataBuf[i];
			}
			nRet=usb_write_device(tmpbuf,len,TIME_OUT);
			if(nRet!=0) {
				return nRet;
			}
			for(int i=0;i<len;i++) {
				tmpbuf[i]=DataBuf[i+len];
			}
			nRet=usb_write_device(tmpbuf,len,TIME_OUT);
			if(nRet!=0) {
				return nRet;
			}
			for(int i=0;i<len;i++) {
				tmpbuf[i]=DataBuf[len*2+i];
			}
			nRet=usb_write_device(tmpbuf,len,TIME_OUT);
			if(nRet!=0) {
				return nRet;
			}
			for(int i=0;i<len;i++) {
				tmpbuf[i]=DataBuf[len*3+i];
			}
			nRet=usb_write_device(tmpbuf,len,TIME_OUT);
			return nRet;
		case 1:
			return LibUSBDownData(DataBuf,nLen);
		case 2:
			return LibUSBDownData(DataBuf,nLen);
		}
		return -1;
	}
	
	//***************************************************************************************
	private boolean EnCode(int nAddr, byte[] pSource,int iSourceLength,byte[] pDestination,int[] iDestinationLength) {
		// Frames a FillPackage buffer for the wire: EF 01, the 4-byte address big-endian, the
		// first iSourceLength-2 source bytes (type, length, content), then their sum as 2 bytes.
		// For GET_IMAGE, source 01 00 03 01 with length 6 gives EF 01 FF FF FF FF 01 00 03 01 00
		// 05, which is 12 bytes = 6 + 6. Sources longer than 346 bytes are refused, and
		// iDestinationLength is zeroed first, so a false return leaves it 0.
		int i;
		int ChkSum;
		int ValL,ValH;
		
		iDestinationLength[0]=0;
		if (iSourceLength>MAX_PACKAGE_SIZE-4) return false;
		
		ChkSum=0;
		pDestination[0]=(byte)0xEF;// Packagheader 2 bytes
		pDestination[1]=(byte)0x01;

		pDestination[2]=(byte)((nAddr>>24)&0xFF);
		pDestination[3]=(byte)((nAddr>>16)&0xFF);
		pDestination[4]=(byte)((nAddr>>8)&0xFF);
		pDestination[5]=(byte)((nAddr>>0)&0xFF);

		i=6;
		for (int ii=0;ii<iSourceLength-2;ii++)
		{
			ChkSum=ChkSum+pSource[ii];
			pDestination[i++]=pSource[ii];
		}
		// Only the low 16 bits of the sum are sent, high byte first.
		ValL=0xFF&(ChkSum>>0);
		ValH=0xFF&(ChkSum>>8);
		pDestination[i++]=(byte)ValH; //ChkSum
		pDestination[i++]=(byte)ValL;

		iDestinationLength[0]=iSourceLength+6;
		return true;
	}

	/**
	 * Unwraps a received package. It requires EF 01 at the start, reads the big-endian length at
	 * bytes 7 and 8, and copies length+1 bytes starting at byte 6: the type, the two length bytes
	 * and the content before the checksum. A reply with length 3 yields 4 bytes: type, 00, 03,
	 * confirmation code. It fails if the copy would run past either buffer.
	 */
	private boolean DeCode(byte[] pSource,int iSourceLength,byte[] pDestination,int[] iDestinationLength) {
		int i,nDataLen;
		int iHeaderFlag1,iHeaderFlag2;
		int LengthH,LengthL;
		
		iDestinationLength[0]=0;
		// Java bytes are signed, so negative values get 256 added before being compared with 0xEF
		// or used to build the length.
		if(pSource[0]>=0)
			iHeaderFlag1=pSource[0];
		else
			iHeaderFlag1=pSource[0]+256;
		if(pSource[1]>=0)
			iHeaderFlag2=pSource[1];
		else
			iHeaderFlag2=pSource[1]+256;
		
		if ((iHeaderFlag1!=0xEF) || (iHeaderFlag2!=0x01)) return false;
		
		if(pSource[7]>=0)
			LengthH=pSource[7];
		else
			LengthH=pSource[7]+256;
		if(pSource[8]>=0)
			LengthL=pSource[8];
		else
			LengthL=pSource[8]+256;
		
		nDataLen=((LengthH<<8)&0xFF00);
		nDataLen=nDataLen+LengthL; //LengthL + LengthH*256;
		nDataLen=nDataLen+1;
		
		if (nDataLen+6>pSource.length || nDataLen>pDestination.length) return false;
		
		for (i=0;i<nDataLen;i++)
			pDestination[i]=pSource[i+6];
		iDestinationLength[0]=nDataLen;
		return true;
	}

	/**
	 * Reads nLen raw bytes into a 1024-byte buffer, where a timeout of 0 means TIME_OUT, and
	 * decodes them into pData. All command methods ask for 64 bytes.
	 */
	private boolean GetPackage(byte[] pData,int nLen, int nTimeOut) {
		int r;
		int[] Len=new int[1];
		byte[] recvbuf=new byte[1024];

		if(nTimeOut!=0) {
			r=LibUSBGetData(recvbuf,nLen,nTimeOut);
			if (r!=0) return false;
		} else {
			r=LibUSBGetData(recvbuf,nLen,TIME_OUT);
			if(r!=0) return false;
		}
		
		if (!DeCode(recvbuf,nLen,pData,Len)) return false;
		return true;
	}

	/**
	 * Number of bytes of a FillPackage buffer that EnCode is given: 1 type byte plus the length
	 * field (content + 2) plus 2. For GET_IMAGE the field is 3, giving 6.
	 */
	private int GetPackageLength(byte[] pData) {
		return 1+pData[1]*256+pData[2]+2;
	}

	/**
	 * Raw value of the length field at bytes 1 and 2, which is the content length plus 2.
	 */
	private int GetPackageContentLength(byte[] pData) {
		return pData[1]*256+pData[2];
	}

	/**
	 * Encodes pData for nAddr into a 370-byte buffer and sends it with LibUSBDownData. It fails if
	 * the package or its encoding exceeds MAX_PACKAGE_SIZE or the transfer returns nonzero; the
	 * command methods turn false into -1.
	 */
	private boolean SendPackage(int nAddr, byte[] pData) {
		int iLength,r;
		int[] iEncodedLength=new int[1];
		byte[] epkbuf=new byte[MAX_PACKAGE_SIZE+20];

		iLength=GetPackageLength(pData);
		if (iLength>MAX_PACKAGE_SIZE) return false;
		
		if (!EnCode(nAddr, pData,iLength,epkbuf,iEncodedLength)) return false;
		if (iEncodedLength[0]>MAX_PACKAGE_SIZE) return false;

		r=LibUSBDownData(epkbuf,iEncodedLength[0]);
		if(r!=0) return false;
		
		return true;
	}
	
	/**
	 * Writes the type at index 0 and nLength+2 big-endian at indexes 1 and 2, then copies
	 * nLength+2 bytes of pContent starting at index 3. For GET_IMAGE with nLength 1 that gives 01
	 * 00 03 followed by 01 00 00. pContent must hold nLength+2 bytes, which the command methods'
	 * 10-byte arrays allow for nLength up to 8. Returns nLength+5, or 0 for a bad type or length.
	 */
	private int FillPackage(byte[] pData, int nPackageType, int nLength, byte[] pContent) {
		int nSize=0;
		int i;

		if (!((nLength>=0) && (nLength<=MAX_PACKAGE_SIZE))) return 0;
		if ((nPackageType!=CMD) && (nPackageType!=DATA) && (nPackageType!=ENDDATA)) return 0;

		i=nLength+2;
		pData[0]=(byte)(nPackageType);
		pData[1]=(byte)((i>>8)&0xFF);
		pData[2]=(byte)((i>>0)&0xFF);
		if(i>0) {
			for(int x=0;x<i;x++) {
				pData[x+3]=pContent[x];
			}
		}
		nSize=i+3;

		return nSize;
	}

	//***************************************************************************************
	private int VerifyResponsePackage(byte nPackageType, byte[] pData) {
		// Works on DeCode output. Returns -3 when the type byte differs from nPackageType, the
		// module's confirmation byte at index 3 for RESPONSE (0 meaning success), and 0 for any
		// other matching type.
		if (pData[0]!=nPackageType) return -3;
		GetPackageLength(pData);
		if (nPackageType==RESPONSE) return pData[3];
		return 0;
	}
	
	//***************************************************************************************
	public int FPImageToBitmap(byte[] pImageData,byte[] pBitmap) {
		// Builds an 8-bit grayscale BMP. It zeroes the 1078 header and palette bytes, then writes
		// the signature, pixel offset 0x0436 = 1078, a 40-byte info header, 1 plane, 8 bits per
		// pixel, and the width and height little-endian per m_ImageType (a height of 288 gives
		// bytes 20 01). The raw pixels are copied in at offset 1078 and the bmpsize field is set.
		// pImageData and pBitmap must hold the raw and bitmap sizes for the current type.
		int i,j;
		
		memset(pBitmap,1078);
		//BMP Header
		pBitmap[0]=0x42;
		pBitmap[1]=0x4D;
		//Header size
		pBitmap[10]=0x36;
		pBitmap[11]=0x04;
		//BMP Information Header
		pBitmap[14]=0x28;	//Information header size
		pBitmap[26]=0x01;	//Number of image planes
		pBitmap[28]=0x08;	//Bits per pixe
		//Image width
		if(m_ImageType==0) {
			pBitmap[18]=(byte)(0x00);
			pBitmap[19]=(byte)(STDIMAGE_X>>8);
			pBitmap[20]=(byte)(0x00);
			pBitmap[21]=(byte)(0x00);
		} else {
			pBitmap[18]=(byte)(0x00);
			pBitmap[19]=(byte)(RESIMAGE_X>>8);
			pBitmap[20]=(byte)(0x00);
			pBitmap[21]=(byte)(0x00);
		}
		 //Image height
		if(m_ImageType==0) {
			pBitmap[22]=(byte)(STDIMAGE_Y&0xFF);
			pBitmap[23]=(byte)(STDIMAGE_Y>>8);
			pBitmap[24]=(byte)(0x00);
			pBitmap[25]=(byte)(0x00);
		} else {
			pBitmap[22]=(byte)(RESIMAGE_Y&0xFF);
			pBitmap[23]=(byte)(RESIMAGE_Y>>8);
			pBitmap[24]=(byte)(0x00);
			pBitmap[25]=(byte)(0x00);
		}
		j=0;
		// 256 palette entries of 4 bytes, where entry j is (j, j, j, 0), so pixel value v maps to
		// gray level v.
		for(i=54;i<1078;i+=4) {
			pBitmap[i]=(byte)j;
			pBitmap[i+1]=(byte)j;
			pBitmap[i+2]=(byte)j;
			pBitmap[i+3]=(byte)0x00;
			j++;
		}
		
		if(m_ImageType==0) {
			bmpsize[0]=STDBMP_SIZE;
			memcpy(pBitmap,1078,pImageData,0,STDRAW_SIZE);
		} else {
			bmpsize[0]=RESBMP_SIZE;
			memcpy(pBitmap,1078,pImageData,0,RESRAW_SIZE);
		}
		return 0;
	}

	/**
	 * Maps the codes this class produces to fixed message strings: -1 and -2 from a failed send or
	 * receive, -3 from a type mismatch in VerifyResponsePackage, -4 from an out-of-range buffer
	 * id, and the module's confirmation codes. Unlisted codes get the default string.
	 */
	public String FPErr2Str(int nErrCode) {
		String sErrorString;
		
		switch (nErrCode) {
		case -9:
			sErrorString="\u5185\u5b58\u5206\u914d\u5931\u8d25";
			break;
		case -8:
			sErrorString="\u6587\u4ef6\u5927\u5c0f\u4e0d\u5408\u6cd5";
			break;
		case -7:
			sErrorString="\u6307\u5b9a\u6587\u4ef6\u4e0d\u5b58\u5728";
			break;
		case -6:
			sErrorString="\u751f\u6210\u6307\u5b9a\u6587\u4ef6\u5931\u8d25";
			break;
		case -5:
			sErrorString="\u5b89\u5168\u7b49\u7ea7\u65e0\u6548";
			break;
		case -4:
			sErrorString="\u7f13\u51b2\u533a\u53f7\u8d85\u51fa\u8303\u56f4\u6216flash\u6a21\u677f\u53f7\u65e0\u6548";
			break;
		case -3:
			sErrorString="\u6821\u9a8c\u548c\u9519";
			break;
		case -2:
			sErrorString="\u63a5\u6536\u6570\u636e\u5305\u5931\u8d25";
			break;
		case -1:
			sErrorString="\u53d1\u9001\u6570\u636e\u5305\u5931\u8d25";
			break;
		case 0:
			sErrorString="\u6267\u884c\u6210\u529f";
			break;
		case 1:
			sErrorString="\u6570\u636e\u5305\u63a5\u6536\u9519\u8bef";
			break;
		case 2:
			sErrorString="\u4f20\u611f\u5668\u4e0a\u6ca1\u6709\u624b\u6307";
			break;
		case 3:
			sErrorString="\u5f55\u5165\u6307\u7eb9\u56fe\u8c61\u5931\u8d25";
			break;
		case 4:
			sErrorString="\u6307\u7eb9\u592a\u6de1";
			break;
		case 5:
			sErrorString="\u6307\u7eb9\u592a\u7cca";
			break;
		case 6:
			sErrorString="\u6307\u7eb9\u592a\u4e71";
			break;
		case 7:
			sErrorString="\u6307\u7eb9\u7279\u5f81\u70b9\u592a\u5c11";
			break;
		case 8:
			sErrorString="\u6307\u7eb9\u4e0d\u5339\u914d";
			break;
		case 9:
			sErrorString="\u6ca1\u641c\u7d22\u5230\u6307\u7eb9";
			break;
		case 10:
			sErrorString="\u7279\u5f81\u5408\u5e76\u5931\u8d25";
			break;
		case 11:
			sErrorString="\u5730\u5740\u53f7\u8d85\u51fa\u6307\u7eb9\u5e93\u8303\u56f4";
			break;
		case 12:
			sErrorString="\u4ece\u6307\u7eb9\u5e93\u8bfb\u6a21\u677f\u51fa\u9519";
			break;
		case 13:
			sErrorString="\u4e0a\u4f20\u7279\u5f81\u5931\u8d25";
			break;
		case 14:
			sErrorString="\u6a21\u5757\u4e0d\u80fd\u63a5\u6536\u540e\u7eed\u6570\u636e\u5305";
			break;
		case 15:
			sErrorString="\u4e0a\u4f20\u56fe\u8c61\u5931\u8d25";
			break;
		case 16:
			sErrorString="\u5220\u9664\u6a21\u677f\u5931\u8d25";
			break;
		case 17:
			sErrorString="\u6e05\u7a7a\u6307\u7eb9\u5e93\u5931\u8d25";
			break;
		case 18:
			sErrorString="\u4e0d\u80fd\u8fdb\u5165\u4f11\u7720";
			break;
		case 19:
			sErrorString="\u53e3\u4ee4\u4e0d\u6b63\u786e";
			break;
		case 20:
			sErrorString="\u7cfb\u7edf\u590d\u4f4d\u5931\u8d25";
			break;
		case 21:
			sErrorString="\u65e0\u6548\u6307\u7eb9\u56fe\u8c61";
			break;
		case 22:
			sErrorString="\u5728\u7ebf\u5347\u7ea7\u5931\u8d25";
			break;
		case 23:
			sErrorString="\u6b8b\u7559\u6216\u672a\u79fb\u52a8";
			break;
		case 24:
			sErrorString="\u8868\u793a\u8bfb\u5199FLASH\u51fa\u9519";
			break;
		case 25:
			sErrorString="\u672a\u5b9a\u4e49\u9519\u8bef";
			break;
		case 26:
			sErrorString="\u65e0\u6548\u5bc4\u5b58\u5668\u53f7";
			break;
		case 27:
			sErrorString="\u5bc4\u5b58\u5668\u8bbe\u5b9a\u5185\u5bb9\u9519\u8bef\u53f7";
			break;
		case 28:
			sErrorString="\u8bb0\u4e8b\u672c\u9875\u7801\u6307\u5b9a\u9519\u8bef";
			break;
		case 29:
			sErrorString="\u7aef\u53e3\u64cd\u4f5c\u5931\u8d25";
			break;
		case 30:
			sErrorString="\u81ea\u52a8\u6ce8\u518c\uff08enroll\uff09\u5931\u8d25";
			break;
		case 31:
			sErrorString="\u6307\u7eb9\u5e93\u6ee1";
			break;
		case 32:
			sErrorString="\u7a7a\u64cd\u4f5c";
			break;
		case 240:
			sErrorString="\u6709\u540e\u7eed\u6570\u636e\u5305\u7684\u6307\u4ee4\uff0c\u6b63\u786e\u63a5\u6536\u540e\u75280xf0\u5e94\u7b54";
			break;
		case 241:
			sErrorString="\u6709\u540e\u7eed\u6570\u636e\u5305\u7684\u6307\u4ee4\uff0c\u547d\u4ee4\u5305\u75280xf1\u5e94\u7b54";
			break;
		case 242:
			sErrorString="\u8868\u793a\u70e7\u5199\u5185\u90e8FLASH\u65f6\uff0c\u6821\u9a8c\u548c\u9519\u8bef";
			break;
		case 243:
			sErrorString="\u8868\u793a\u70e7\u5199\u5185\u90e8FLASH\u65f6\uff0c\u5305\u6807\u8bc6\u9519\u8bef";
			break;
		case 244:
			sErrorString="\u8868\u793a\u70e7\u5199\u5185\u90e8FLASH\u65f6\uff0c\u5305\u957f\u5ea6\u9519\u8bef";
			break;
		case 245:
			sErrorString="\u8868\u793a\u70e7\u5199\u5185\u90e8FLASH\u65f6\uff0c\u4ee3\u7801\u957f\u5ea6\u592a\u957f";
			break;
		case 246:
			sErrorString="\u8868\u793a\u70e7\u5199\u5185\u90e8FLASH\u65f6\uff0c\u70e7\u5199FLASH\u5931\u8d25";
			break;
		default:
			sErrorString="\u672a\u77e5\u9519\u8bef";
			break;
		}
		
		return sErrorString;
	}

	/**
	 * Opens the USB device, then gets a 4-byte password from GetLinkInfo for 1 and then for 2,
	 * verifying each with FPVfyDev at address 0xFFFFFFFF. Returns 0 when either is accepted, -1
	 * when both fail (g_IsOpen stays true and g_IsLink false), and -3 when no device could be
	 * opened. Clearing g_bExit drops any stale stop request.
	 */
	public int FPOpenDevice() {
		if(LibUSBOpen()) {
			g_IsOpen=true;
			byte[] xpb=new byte[4];
			
			GetLinkInfo(1,xpb);
			if(FPVfyDev(0xFFFFFFFF,xpb)==0) {
				g_IsLink=true;
				g_bExit=false;
				return 0;
			}
			
			GetLinkInfo(2,xpb);
			if(FPVfyDev(0xFFFFFFFF,xpb)==0) {
				g_IsLink=true;
				g_bExit=false;
				return 0;
			}
			
			return -1;
		} else {
			return -3;
		}
	}
	
	/**
	 * Clears both link flags so that a later worker refuses to run; it does not stop a running
	 * worker, which CloseDevice does first.
	 */
	public int FPCloseDevice() {
		if(LibUSBClose()) {
			g_IsOpen=false;
			g_IsLink=false;
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * The usual command exchange: zeroed buffers, a CMD package with one instruction byte,
	 * SendPackage (-1 on failure), a 64-byte reply read and decoded (-2 on failure), and
	 * VerifyResponsePackage's code. The workers treat 0 as a captured image and any other result
	 * as a reason to poll again.
	 */
	public int FPGetImage(int nAddr) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=GET_IMAGE;
		FillPackage(iSendData,CMD,1,cCmd);
		if (!SendPackage(nAddr,iSendData)) return -1;
		if (!GetPackage(iGetData,64,TIME_OUT)) return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Same exchange with GET_IMAGEEX, reached through FxGetImage when m_ImageType selects the
	 * extended image.
	 */
	public int FPGetImageEx(int nAddr) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=GET_IMAGEEX;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Sends GEN_CHAR with the target buffer id as the second content byte, truncated to one byte;
	 * the workers use buffers 1 and 2.
	 */
	public int FPGenChar(int nAddr,int iBufferID) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=GEN_CHAR;
		cCmd[1]=(byte)(iBufferID);
		FillPackage(iSendData,CMD,2,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Extended-image counterpart of FPGenChar, chosen by FxGenChar.
	 */
	public int FPGenCharEx(int nAddr,int iBufferID) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=GEN_CHAREX;
		cCmd[1]=(byte)(iBufferID);
		FillPackage(iSendData,CMD,2,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Accepts buffer ids 1 to 3 only and returns -4 otherwise. No reply package is read after the
	 * command; the next 512 bytes are taken directly as the template through LibUSBGetData.
	 * pTemplet needs 512 bytes, and iTempletLength is set to 512 before the read. Returns 0 or -1.
	 */
	public int FPUpChar(int nAddr,int iBufferID,byte[] pTemplet,int[] iTempletLength) {
		byte[] cContent=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		if((iBufferID<1)||(iBufferID>3))
			return -4;
		
		cContent[0]=UP_CHAR;
		cContent[1]=(byte)(iBufferID);
		FillPackage(iSendData,CMD,2,cContent);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		iTempletLength[0]=512;
		return LibUSBGetData(pTemplet,512,TIME_OUT);
	}

	/**
	 * Accepts buffer ids 1 to 3 and returns -4 otherwise. It sends DOWN_CHAR, then streams 512
	 * template bytes through LibUSBDownData1 without reading a reply. pTemplet must hold at least
	 * 512 bytes whatever iTempletLength says.
	 */
	public int FPDownChar(int nAddr,int iBufferID,byte[] pTemplet,int iTempletLength) {
		byte[] cContent=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		if((iBufferID<1)||(iBufferID>3))
			return -4;

		cContent[0]=DOWN_CHAR;
		cContent[1]=(byte)(iBufferID);
		FillPackage(iSendData,CMD,2,cContent);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		return LibUSBDownData1(pTemplet,512);
	}

	/**
	 * Compares the templates in module buffers 1 and 2. The score is read big-endian from reply
	 * bytes 4 and 5, so 01 2C gives 300, and it is written even when the returned code is nonzero.
	 */
	public int FPMatch(int nAddr,int[] iScore) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=MATCH;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		
		int nResult=VerifyResponsePackage(RESPONSE,iGetData);
		int p3,p4;
		if(iGetData[4]>=0)
			p3=iGetData[4];
		else
			p3=iGetData[4]+256;
		if(iGetData[5]>=0)
			p4=iGetData[5];
		else
			p4=iGetData[5]+256;
		iScore[0]=p3<<8&0xFF00;
		iScore[0]=iScore[0]+p4;
		return nResult;
	}

	/**
	 * The enrol worker sends this once buffers 1 and 2 are filled, then uploads buffer 1 as the
	 * enrolled template.
	 */
	public int FPRegModule(int nAddr) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=REG_MODULE;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Sends UP_IMAGE and, without reading a reply package, uploads 73728 bytes in chunks through
	 * LibUSBGetImage; pImageData needs that many bytes.
	 */
	public int FPUpImage(int nAddr,byte[] pImageData,int[] iImageLength) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=UP_IMAGE;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		iImageLength[0]=STDRAW_SIZE;
		return LibUSBGetImage(pImageData,STDRAW_SIZE);
	}

	/**
	 * Extended counterpart of FPUpImage, uploading 92160 bytes.
	 */
	public int FPUpImageEx(int nAddr,byte[] pImageData,int[] iImageLength) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=UP_IMAGEEX;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		iImageLength[0]=RESRAW_SIZE;
		return LibUSBGetImage(pImageData,RESRAW_SIZE);
	}
	
	/**
	 * Sends VFY_PWD with the four password bytes, for a content length of 5, and passes 1000 ms to
	 * GetPackage instead of TIME_OUT.
	 */
	public int FPVfyDev(int nAddr,byte[] pPassword) {
		byte[] cContent=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);
		
		cContent[0]=VFY_PWD;
		cContent[1]=pPassword[0];
		cContent[2]=pPassword[1];
		cContent[3]=pPassword[2];
		cContent[4]=pPassword[3];
		FillPackage(iSendData,CMD,5,cContent);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,1000))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * Reads notepad page nPage. On success it copies 32 bytes from the decoded reply, starting at
	 * index 4 just after the confirmation code, into UserContent, which must hold 32 bytes.
	 */
	public int FPReadInfo( int nAddr, int nPage, byte[] UserContent) {
		byte[] cContent=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cContent[0]=READ_NOTEPAD;
		cContent[1]=(byte)(nPage);
		FillPackage(iSendData,CMD,2,cContent);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		
		int nResult=VerifyResponsePackage(RESPONSE,iGetData);
		if (nResult!=0) return nResult;
		memcpy(UserContent,0,iGetData,4,32);
		
		return nResult;
	}

	/**
	 * Sends OPENDOOR with iSwitch, truncated to one byte, as the second content byte.
	 */
	public int FPOpenDoor(int nAddr,int iSwitch) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=OPENDOOR;
		cCmd[1]=(byte)(iSwitch);
		FillPackage(iSendData,CMD,2,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}

	/**
	 * On success, copies the 5 bytes that follow the confirmation code into cardsn.
	 */
	public int FPReadCardSn(int nAddr,byte[] cardsn) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=READCARDSN;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;

		int nResult=VerifyResponsePackage(RESPONSE,iGetData);
		if(nResult!=0)
			return nResult;
		memcpy(cardsn,0,iGetData,4,5);
		return nResult;
	}

	public int FPInitSensor(int nAddr) {
		byte[] cCmd=new byte[10];
		byte[] iSendData=new byte[MAX_PACKAGE_SIZE];
		byte[] iGetData=new byte[MAX_PACKAGE_SIZE];

		memset(iSendData,MAX_PACKAGE_SIZE);
		memset(iGetData,MAX_PACKAGE_SIZE);

		cCmd[0]=INITIAL_SENSOR;
		FillPackage(iSendData,CMD,1,cCmd);
		if(!SendPackage(nAddr,iSendData))
			return -1;
		if(!GetPackage(iGetData,64,TIME_OUT))
			return -2;
		return VerifyResponsePackage(RESPONSE,iGetData);
	}
	
	//********************************************************************************************************
	public int OpenDevice() {
		// Public entry also used by mUsbReceiver once permission is granted.
		return FPOpenDevice();
	}

	/**
	 * Stops the worker first, giving it up to 1.5 s to notice, before the connection is closed.
	 */
	public int CloseDevice() {
		StopWork();
		return FPCloseDevice();
	}

	public void StopWork() {
		// Asks the worker to exit and polls up to 30*50 ms = 1.5 s for it to clear g_bExit or to
		// end. The worker only checks between polls, so one inside a long USB transfer may still
		// be running on return.
		if(g_bIsStart) {
			g_bExit=true;
			for(int i=0;i<30;i++) {
				SystemClock.sleep(50);
				if(!g_bExit||!g_bIsStart)
					break;
			}
		}
	}

	/**
	 * Starts a capture worker after stopping any current one, returns 0 at once and reports
	 * through the Handler. If the old worker has not ended within StopWork's wait, g_bIsStart is
	 * still true and no new worker starts, yet 0 is still returned.
	 */
	public int CaptureImage() {
		StopWork();

		if (!g_bIsStart){
			Runnable run=null;
			run=new WorkThread(1);
			new Thread(run).start();
		}
		
		return 0;
	}

	/**
	 * Same start rule as CaptureImage, with worker type 3: one capture turned into a template in
	 * matdata.
	 */
	public int GenerateTemplate() {
		StopWork();

		if (!g_bIsStart) {
			Runnable run=null;
			run=new WorkThread(3);
			new Thread(run).start();
		}

		return 0;
	}

	/**
	 * Same start rule as CaptureImage, with worker type 2: two captures combined into the 512-byte
	 * template in refdata.
	 */
	public int EnrolTemplate() {
		StopWork();
		if (!g_bIsStart) {
			Runnable run=null;
			run=new WorkThread(2);
			new Thread(run).start();
		}

		return 0;
	}

	/**
	 * Copies the last uploaded image; the destination must hold 73728 or 92160 bytes according to
	 * m_ImageType.
	 */
	public int GetRawImage(byte[] lprawdate,int[] lpsize) {
		if(m_ImageType==0) {
			lpsize[0]=STDRAW_SIZE;
			memcpy(lprawdate,0,rawdata,0,STDRAW_SIZE);
		} else {
			lpsize[0]=RESRAW_SIZE;
			memcpy(lprawdate,0,rawdata,0,RESRAW_SIZE);
		}
		return 0;
	}

	/**
	 * Copies the last built bitmap; the destination must hold 74806 or 93238 bytes according to
	 * m_ImageType.
	 */
	public int GetBmpImage(byte[] lpbmpdate,int[] lpsize) {
		if(m_ImageType==0) {
			lpsize[0]=STDBMP_SIZE;
			memcpy(lpbmpdate,0,bmpdata,0,STDBMP_SIZE);
		} else {
			lpsize[0]=RESBMP_SIZE;
			memcpy(lpbmpdate,0,bmpdata,0,RESBMP_SIZE);
		}
		return 0;
	}

	/**
	 * Copies the first 256 bytes of matdata, the size the template worker stores in matsize.
	 */
	public int GetTemplateByGen(byte[] lptemplate,int[] lpsize) {
		lpsize[0]=256;
		memcpy(lptemplate,0,matdata,0,256);
		return 0;
	}

	/**
	 * Copies all 512 bytes that the enrol worker uploaded into refdata.
	 */
	public int GetTemplateByEnl(byte[] lptemplate,int[] lpsize) {
		lpsize[0]=512;
		memcpy(lptemplate,0,refdata,0,512);
		return 0;
	}

	/**
	 * Downloads both templates into module buffers 1 and 2, matches them there and returns the
	 * score. Any failed step returns 0, so 0 means either a zero score or an error. The size
	 * arguments are passed on, but FPDownChar always sends 512 bytes.
	 */
	public int MatchTemplateInModule(byte[] ptep1dat,int ptep1size,byte[] ptep2dat, int ptep2size) {
		int[] matval=new int[1];
		
		if((FPDownChar(0xFFFFFFFF,1,ptep1dat,ptep1size)==0) && (FPDownChar(0xFFFFFFFF,2,ptep2dat,ptep2size)==0)) {
			int ret=FPMatch(0xFFFFFFFF,matval);
			if(ret==0)
				return matval[0];
			else
				return 0;
		} else
			return 0;
	}

	/**
	 * Maps the module code to 1 for success (code 0) and 0 for anything else; OpenDoor and
	 * ReadCardSn follow the same rule.
	 */
	public int InitSensor() {
		if(FPInitSensor(0xFFFFFFFF)==0) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public int OpenDoor(int sw) {
		if(FPOpenDoor(0xFFFFFFFF,sw)==0) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public int ReadCardSn(byte[] cardsn) {
		if(FPReadCardSn(0xFFFFFFFF,cardsn)==0) {
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * Routes to the standard or extended command by m_ImageType, so one worker serves both image
	 * types.
	 */
	public int FxGetImage(int nAddr) {
		if(m_ImageType==0) {
			return FPGetImage(nAddr);
		} else {
			return FPGetImageEx(nAddr);
		}
	}

	public int FxGenChar(int nAddr,int iBufferID) {
		if (m_ImageType==0) {
			return FPGenChar(0xFFFFFFFF,iBufferID);
		} else {
			return FPGenCharEx(0xFFFFFFFF,iBufferID);
		}
	}
	
	public int FxUpImage(int nAddr, byte[] pImageData, int[] iImageLength) {
		if(m_ImageType==0) {
			return FPUpImage(nAddr,pImageData,iImageLength);
		} else {
			return FPUpImageEx(nAddr,pImageData,iImageLength);
		}
	}
	
	/**
	 * Posts a Message with what = sdkmsg, arg1 = psdkresult and arg2 = -1 to the Handler from
	 * SetContextHandler, which must be set before any event. The worker and the receiver both post
	 * here, and the Handler delivers on its own looper.
	 */
	private void PostNclMsg(int sdkmsg, int psdkresult) {
		mHandler.obtainMessage(sdkmsg,psdkresult,-1).sendToTarget();
	}
	
	/**
	 * Creates the permission PendingIntent and registers mUsbReceiver for permission, attach and
	 * detach broadcasts; it must come before requestPermission.
	 */
	public void ResumeRegister() {
		mPermissionIntent=PendingIntent.getBroadcast(pContext,0,new Intent(FingerprintModule.ACTION_USB_PERMISSION),0);
		filter=new IntentFilter(FingerprintModule.ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		pContext.registerReceiver(mUsbReceiver,filter);
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * call this only after ResumeRegister.
	 */
	public void PauseUnRegister() {
		if(mUsbReceiver!=null) {
			pContext.unregisterReceiver(mUsbReceiver);
		}
	}

    /**
     * pContext must be an Activity, because requestPermission and usb_get_device cast it to one.
     */
    public void SetContextHandler(Context context,Handler handler) {
    	pContext=context;
		mHandler=handler;
	}

    /**
     * 0 selects the 256 x 288 standard image and any other value the 256 x 360 extended one. The
     * choice drives capture commands, upload sizes, bitmap building and the image getters.
     */
    public void SetImageType(int imgType) {
    	m_ImageType=imgType;
	}

    /**
     * Passes bOn to FPPowerSwitch on a new GpioControl for each call.
     */
    public void PowerSwitch(boolean bOn){
		GpioControl gc=new GpioControl();
		gc.FPPowerSwitch(bOn);
	}
    
    /**
     * Runs the first 256 bytes of matdata through Conversions.StdChangeCoord into a scratch
     * buffer, then through Conversions.StdToIso into a new 378-byte array. Unlike StdToIso below,
     * it makes no GetDataType check.
     */
    public byte[]GetIsoTemplateByGen(){
    	byte[] isotp=new byte[378];
    	byte[] mTmpCoord=new byte[256];
    	
    	Conversions.getInstance().StdChangeCoord(matdata,256,mTmpCoord,1);
    	Conversions.getInstance().StdToIso(2,mTmpCoord,isotp);
    	
    	return isotp;
    }

    /**
     * Same conversion as GetIsoTemplateByGen, applied to the first 256 bytes of refdata.
     */
    public byte[]GetIsoTemplateByEnl(){
    	byte[] isotp=new byte[378];
    	byte[] mTmpCoord=new byte[256];
    	
    	Conversions.getInstance().StdChangeCoord(refdata,256,mTmpCoord,1);
    	Conversions.getInstance().StdToIso(2,mTmpCoord,isotp);
    	
    	return isotp;
    }

    /**
     * Same result as GetIsoTemplateByGen, returned as Base64 with flags 0 (Base64.DEFAULT, which
     * wraps lines).
     */
    public String GetIsoBase64ByGen(){
    	String ret="";
    	byte [] isotp=new byte[378];
    	byte [] mTmpCoord=new byte[256];
    	
    	Conversions.getInstance().StdChangeCoord(matdata,256,mTmpCoord,1);
    	Conversions.getInstance().StdToIso(2,mTmpCoord,isotp);
    	
    	ret=Base64.encodeToString(isotp,0,378,0);
    	
    	return ret;
    }

    /**
     * Same conversion applied to refdata and returned as Base64 with default flags.
     */
    public String GetIsoBase64ByEnl(){
    	String ret="";
    	byte [] isotp=new byte[378];
    	byte [] mTmpCoord=new byte[256];

    	Conversions.getInstance().StdChangeCoord(refdata,256,mTmpCoord,1);
    	Conversions.getInstance().StdToIso(2,mTmpCoord,isotp);
    	
    	ret=Base64.encodeToString(isotp,0,378,0);
    	
    	return ret;
    }

    /**
     * Converts only when Conversions.GetDataType reports 1 for std, and returns whether iso was
     * written.
     */
    public boolean StdToIso(byte[] std,byte[] iso){
    	boolean ret=false;
    	int t=Conversions.getInstance().GetDataType(std);
    	if(t==1){
	    	byte[] mTmpCoord = new byte[256];
			Conversions.getInstance().StdChangeCoord(std,256,mTmpCoord,1);
			Conversions.getInstance().StdToIso(2,mTmpCoord,iso);
			ret=true;
    	}
    	return ret;
    }

    /**
     * Converts only when GetDataType reports 3, running the StdToIso steps' inverses in reverse
     * order.
     */
    public boolean IsoToStd(byte[] iso,byte[] std){
    	boolean ret=false;
    	int t=Conversions.getInstance().GetDataType(iso);
    	if(t==3){
	    	byte[] mTmpCoord = new byte[256];
			Conversions.getInstance().IsoToStd(2,iso,mTmpCoord);
			Conversions.getInstance().StdChangeCoord(mTmpCoord,256,std,1);
			ret=true;
    	}
    	return ret;
    }

    /**
     * Flags 0 is Base64.DEFAULT, so the output is line-wrapped; toBytes decodes such text.
     */
    public String toBase64(byte[] data) {
    	return Base64.encodeToString(data,0,data.length,0);
    }

    public byte[] toBytes(String base64) {
    	return Base64.decode(base64,0);
    }
    
    /**
     * Delegates to FPMatch.InitMatch; the returned value does not reflect that call's outcome.
     */
    public boolean InitMatch() {
    	FPMatch.getInstance().InitMatch();
    	return false;
    }
    
    /**
     * Passes both templates to FPMatch unchanged when both report type 1. Otherwise each is
     * converted with IsoToStd, or, if that declines, its first 256 bytes are used as they are, so
     * each input needs at least 256 bytes.
     */
    public int MatchTemplate(byte[] piFeatureA, byte[] piFeatureB) {
    	int at=Conversions.getInstance().GetDataType(piFeatureA);
    	int bt=Conversions.getInstance().GetDataType(piFeatureB);
    	
    	if(at==1&&bt==1) {
    		return FPMatch.getInstance().MatchTemplate(piFeatureA,piFeatureB);
    	} else {
    		byte[] adat=new byte[256];
    		byte[] bdat=new byte[256];
    		if(!IsoToStd(piFeatureA,adat))
    			System.arraycopy(piFeatureA,0,adat,0,256);
    		if(!IsoToStd(piFeatureB,bdat))
    			System.arraycopy(piFeatureB,0,bdat,0,256);
    		
    		return FPMatch.getInstance().MatchTemplate(adat,bdat);
    	}
    }
    
	//*****************************************************************************************
	public class WorkThread implements Runnable {
		/**
		 * Worker type: 1 captures one image into rawdata and bmpdata, 2 enrols from two captures
		 * into refdata, and 3 builds one template into matdata. Any other value ends the worker at
		 * once.
		 */
		private int worktype=1;
		
		public WorkThread(int work) {
			// g_bIsStart is set here on the calling thread, before start(), so a request issued
			// right after sees the worker as running. An exit request left by a worker that ended
			// on its own is cleared, so this one does not quit at its first poll.
			g_bIsStart=true;
			g_bExit=false;
			worktype=work;
		}
		
		/**
		 * Polls the module in a loop paced by 100 ms sleeps. Each wait gives up with message 8
		 * after 100 failed polls (about 10 s plus command time), or returns silently when StopWork
		 * sets g_bExit. Every exit path clears g_bIsStart. Message 2 marks the start of each image
		 * wait (arg1 is the capture number), 3 a taken image, and 7 a ready bitmap. The results
		 * come as 4 for capture, 5 for template and 6 for enrol, with arg1 1 for success and 0 for
		 * failure.
		 */
		@Override
		public void run() {
			int ncmResult=0;
			g_iTimeCount=0;
			
			switch(worktype){
				case 1: //capture image
					// If the device is not both open and linked, the worker ends at once with
					// message 1, arg1 -2.
					if(g_IsOpen&&g_IsLink) {
						PostNclMsg(2,1);
						while(true) {
							ncmResult=FxGetImage(0xFFFFFFFF);
							if(ncmResult==0) {
								// After a captured image, upload and convert it: message 7 and
								// then (4,1) on success, or (4,0) if the upload fails.
								ncmResult=FxUpImage(0xFFFFFFFF,rawdata,rawsize);
								if(ncmResult==0) {
									FPImageToBitmap(rawdata,bmpdata);
									PostNclMsg(7,0);
									PostNclMsg(4,1);
									break;
								} else {
									PostNclMsg(4,0);
									break;
								}
							} else {
								SystemClock.sleep(100);
								g_iTimeCount++;
								if(g_iTimeCount>100) {
									g_iTimeCount=0;
									PostNclMsg(8,0);
									g_bIsStart=false;
									return;
								}
								if(g_bExit) {
									g_bExit=false;
									g_bIsStart=false;
									return;
								}
							}
						}
					} else {
						PostNclMsg(1,-2);
						g_bIsStart=false;
						return;
					}
					break;
				case 2: //enroll template
					if(g_IsOpen&&g_IsLink) {
						PostNclMsg(2,1);
						while(true) {
							ncmResult=FxGetImage(0xFFFFFFFF);
							if(ncmResult==0) {
								PostNclMsg(3,1);

								if(bUpImage) {
									ncmResult=FxUpImage(0xFFFFFFFF,rawdata,rawsize);
									if(ncmResult==0) {
										FPImageToBitmap(rawdata,bmpdata);
										PostNclMsg(7,0);
									} else {
										refsize[0]=0;
										PostNclMsg(6,0);
										g_bIsStart=false;
										return;
									}
								}
								// Features of the first capture go into module buffer 1; any
								// failure from here on ends the worker with message (6,0) and
								// refsize 0.
								ncmResult=FxGenChar(0xFFFFFFFF,1);
								if (ncmResult==0) {
								} else {
									refsize[0]=0;
									PostNclMsg(6,0);
									g_bIsStart=false;
									return;
								}

								// wait until the finger is lifted
								g_iTimeCount=0;
								while(true) {
									SystemClock.sleep(100);
									g_iTimeCount++;
									if(g_iTimeCount>100) {
										g_iTimeCount=0;
										PostNclMsg(8,0);
										g_bIsStart=false;
										return;
									}
									if(g_bExit) {
										g_bExit=false;
										g_bIsStart=false;
										return;
									}
									ncmResult=FxGetImage(0xFFFFFFFF);
									if(ncmResult!=0) {
										break;
									}
								}

								// Second capture: features go into buffer 2, then REG_MODULE runs
								// and buffer 1 is uploaded into refdata; message (6,1) follows
								// only if both succeed.
								PostNclMsg(2,2);
								g_iTimeCount=0;
								while(true) {
									ncmResult=FxGetImage(0xFFFFFFFF);
									if(ncmResult==0) {
										PostNclMsg(3,1);

										if(bUpImage) {
											ncmResult=FxUpImage(0xFFFFFFFF,rawdata,rawsize);
											if(ncmResult==0) {
												FPImageToBitmap(rawdata,bmpdata);
												PostNclMsg(7,0);
											} else {
												refsize[0]=0;
												PostNclMsg(6,0);
												g_bIsStart=false;
												return;
											}
										}

										ncmResult=FxGenChar(0xFFFFFFFF,2);
										if (ncmResult==0) {

										} else {
											refsize[0]=0;
											PostNclMsg(6,0);
											g_bIsStart=false;
											return;
										}
										
										ncmResult=FPRegModule(0xFFFFFFFF);
										if(ncmResult==0) {
											ncmResult=FPUpChar(0xFFFFFFFF,1,refdata,refsize);
											if(ncmResult==0) {
												PostNclMsg(6,1);
											} else {
												PostNclMsg(6,0);
											}
										} else {
											refsize[0]=0;
											PostNclMsg(6,0);
										}
										break;
									} else {
										SystemClock.sleep(100);
										g_iTimeCount++;
										if (g_iTimeCount>100) {
											g_iTimeCount=0;
											PostNclMsg(8,0);
											g_bIsStart=false;
											return;
										}
										if (g_bExit) {
											g_bExit=false;
											g_bIsStart=false;
											return;
										}
									}
								}
								break;
							} else {
								SystemClock.sleep(100);
								g_iTimeCount++;
								
								if(g_iTimeCount>100) {
									g_iTimeCount=0;
									PostNclMsg(8,0);
									g_bIsStart=false;
									return;
								}
								if (g_bExit) {
									g_bExit=false;
									g_bIsStart=false;
									return;
								}
							}
						}
					} else {
						PostNclMsg(1,-2);
						g_bIsStart=false;
						return;
					}
					break;
				case 3: //gen template
					if(g_IsOpen&&g_IsLink) {
						PostNclMsg(2,1);
						while(true) {
							ncmResult=FxGetImage(0xFFFFFFFF);
							if(ncmResult==0) {
								PostNclMsg(3,1);

								if(bUpImage) {
									ncmResult=FxUpImage(0xFFFFFFFF,rawdata,rawsize);
									if(ncmResult==0) {
										FPImageToBitmap(rawdata,bmpdata);
										PostNclMsg(7,0);
									} else {
										PostNclMsg(5,0);
										g_bIsStart=false;
										return;
									}
								}

								ncmResult=FxGenChar(0xFFFFFFFF,1);
								if(ncmResult==0) {
									// FPUpChar transfers 512 bytes into matdata, but matsize is
									// then set to 256, the size GetTemplateByGen returns.
									ncmResult=FPUpChar(0xFFFFFFFF,1,matdata,matsize);
									if(ncmResult==0) {
										matsize[0]=256;
										PostNclMsg(5,1);
									} else {
										PostNclMsg(5,0);
									}
								} else {
									matsize[0]=0;
									PostNclMsg(5,0);
									g_bIsStart=false;
									return;
								}
								break;
							} else {
								SystemClock.sleep(100);
								g_iTimeCount++;
								if(g_iTimeCount>100) {
									g_iTimeCount=0;
									PostNclMsg(8,0);
									g_bIsStart=false;
									return;
								}
								if (g_bExit) {
									g_bExit=false;
									g_bIsStart=false;
									return;
								}
							}
						}
					} else {
						PostNclMsg(1,-2);
						g_bIsStart=false;
						return;
					}
					break;
			}
			
			// Reached after a finished capture, enrol or template pass, or an unknown worktype.
			g_bIsStart=false;
			return;
		}
	}
}
