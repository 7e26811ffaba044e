/*
 * Declares the operations of a USB-attached capture device driver. Setup and teardown go through
 * Init, Uninit, SetDevice, activate and deactivate. Images are captured either on demand with
 * CaptureSingle or continuously with StartCapturing and a registered ICaptureCallback. Other calls
 * query the device name, path, serial, versions and image size, read and write named integer
 * parameters, and exchange raw HID traffic through SendData, ReceiveData and HidCommand, keyed by
 * Hid.Pac, Hid.Cmd and Hid.Sub values. The constants give the integer codes these calls exchange.
 */
package au.com.miritra.biopad.bp800.norlezo;

import android.hardware.usb.UsbDevice;

import au.com.miritra.biopad.bp800.norlezo.hid.ICaptureCallback;

import com.norlezo.IUsbEventHandler;

public interface IBioMiniHid {
   int DEVICE_TYPE_BMSS     = 0;
   int DEVICE_TYPE_BMS2S    = 1;

   int UFA_NORMAL_USER = 0;
   int UFA_POWER_USER  = 1;

   int UFA_SLEEP_MODE = 1;
   int UFA_WAKEUP_MODE = 2;

   int UFA_UN_TEMPLATE_NO_ENC = 0;
   int UFA_UN_TEMPLATE_ENC0 = 1;
   int UFA_UN_TEMPLATE_ENC1 = 2;
   int UFA_UN_TEMPLATE_ENC2 = 3;

   int UFA_IMAGE_TYPE_RAW = 0;
   int UFA_IMAGE_TYPE_BMP = 1;
   int UFA_IMAGE_TYPE_ISO = 2;
   int UFA_IMAGE_TYPE_WSQ = 3;

   /**
    * Each finger index is a distinct single bit from 0x01 to 0x800, so several fingers can be
    * combined into one mask with bitwise OR; right thumb 0x10 with left thumb 0x80 gives 0x90.
    */
   int UFA_FIDX_RIGHT_LITTLE = 0x01;
   int UFA_FIDX_RIGHT_RING = 0x02;
   int UFA_FIDX_RIGHT_MIDDLE = 0x04;
   int UFA_FIDX_RIGHT_INDEX = 0x08;
   int UFA_FIDX_RIGHT_THUMB = 0x10;
   int UFA_FIDX_UNDEFINE_1 = 0x20;
   int UFA_FIDX_UNDEFINE_0 = 0x40;
   int UFA_FIDX_LEFT_THUMB = 0x80;
   int UFA_FIDX_LEFT_INDEX = 0x100;
   int UFA_FIDX_LEFT_MIDDLE = 0x200;
   int UFA_FIDX_LEFT_RING = 0x400;
   int UFA_FIDX_LEFT_LITTLE = 0x800;

   /**
    * Template type codes start at 2001, a range apart from the small image type codes 0 to 3.
    */
   int UFA_TEMPLATE_TYPE_NORLEZO = 2001;
   int UFA_TEMPLATE_TYPE_ISO19794_2 = 2002;
   int UFA_TEMPLATE_TYPE_ANSI378 = 2003;

   int Init();
   boolean Init(int nDeviceIdx);
   boolean IsCapturing();
   int Uninit();
   int StartCapturing();
   int AutoCapture();
   int AbortCapturing();
   int SetCaptureCallback(ICaptureCallback captureCallback);
   int CaptureSingle(byte[] ImageArray);
   String GetDeviceName();
   String GetDevicePath();
   int GetImageWidth();
   int GetImageHeight();
   String GetDeviceSN();
   
   int SetParameter(String name, int val);
   int GetParameter(String name, int[] val);
   String GetDeviceHWVersion();
   String GetDeviceFWVersion();
   String GetVersionString();
   String GetErrorString(int nErrorCode);
   int GetTemplateQuality(int[] pnQualityScore);
   
   int SendData(Hid.Sub sub, byte[] buffer);
   byte[] ReceiveData(Hid.Sub sub, int timeout, int length);
   byte[] ReceiveData(Hid.Sub sub);  
   byte[] GetHidEchoData();
   byte[] GetHidEcho();

   int GetHidProtocolVersion(byte[] abyID);
   /**
    * The HidCommand overloads accept their sub-codes as one Hid.Sub, as two Hid.Sub values, or as
    * two plain ints.
    */
   int HidCommand(Hid.Pac pac, Hid.Cmd cmd, Hid.Sub sub, byte[] flag);
   int HidCommand(Hid.Pac pac, Hid.Cmd cmd, Hid.Sub sub0, Hid.Sub sub1, byte[] flag);
   int HidCommand(Hid.Pac pac, Hid.Cmd cmd, int sub0, int sub1, byte[] flag);
   int SaveBufferInPictureDirectory(byte[] Buffer, String fileName, boolean overWrite);
   int GetDeviceType();

   int GetDeviceCount();

   int SetDevice(UsbDevice mDevice);
   boolean activate(Object deviceSpecifier, Object token);
   boolean activate();
   boolean deactivate(IUsbEventHandler.DisconnectionCause cause);
   boolean isEqual(Object deviceSpecifier);
   boolean isInUse();

   boolean SetCommandTimeout(int timeout);
}
