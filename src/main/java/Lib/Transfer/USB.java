/*
 * Opens a bulk-transfer connection to an attached USB device whose vendor and product IDs match
 * the stored pair, then sends or receives one block of bytes per call. usbOpen must return 1
 * before usb_onceSend or usb_onceReceive can work, since both return -1 while the connection,
 * interface or endpoint is null. setDevicePara has to be called before usbOpen to target another
 * device, and usbClose drops the connection. Chars are narrowed to bytes on send and widened back
 * as unsigned values on receive.
 */
package Lib.Transfer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class USB {

	private final static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private UsbInterface usbInterface;

	private SerialPort m_serial;
	private char m_portType;
	private InputStream m_InputStream;
	private OutputStream m_OutputStream;

	/**
	 * Defaults used by usbOpen unless setDevicePara replaced them; a device must match both IDs.
	 */
	private int m_vendorID = 0x0471;
	private int m_productID = 0xa112;

	private UsbDeviceConnection connection = null;
	private UsbEndpoint inEndpoint = null;
	private UsbEndpoint outEndpoint = null;
	private Activity hostAct = null;

	int save_log = 0;
	int size;

	public void setDevicePara(int vendorID, int productID) {
		m_vendorID = vendorID;
		m_productID = productID;
	}

	public USB(Activity hostActivity) {
		hostAct = hostActivity;
	}

	/**
	 * On the permission broadcast, stores the device carried in the intent extra into usbDevice.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					usbDevice = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false);
				}
			}
		}
	};

	/*
	 * 打开USB设备
	 */
	public int usbOpen() {
		// Reset first so that the final null check reflects only this attempt.
		connection = null;

		if (hostAct == null)
			return -1;
		usbManager = (UsbManager) hostAct.getSystemService(Context.USB_SERVICE);
		if (usbManager == null)
			return -1;

		PendingIntent permissionIntent;
		IntentFilter filter;
		try {
			permissionIntent = PendingIntent.getBroadcast(hostAct, 0,
					new Intent(ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		try {
			hostAct.registerReceiver(mUsbReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		hostAct.unregisterReceiver(mUsbReceiver);
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			UsbDevice device = null;
			// Skips any device whose vendor or product ID differs; the first match found takes
			// interface 0, is opened, gets endpoint 1 for output and endpoint 0 for input, and
			// ends the search.
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				if (m_vendorID != device.getVendorId()
						|| m_productID != device.getProductId())
					continue;
				usbDevice = device;
				usbInterface = usbDevice.getInterface(0);
				connection = usbManager.openDevice(usbDevice);
				outEndpoint = usbInterface.getEndpoint(1);
				inEndpoint = usbInterface.getEndpoint(0);
				break;
			}

			// The permission request does not block; its result comes later as an
			// ACTION_USB_PERMISSION broadcast.
			if (!usbManager.hasPermission(usbDevice)) {
				usbManager.requestPermission(usbDevice, permissionIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// Returns 1 when a matching device was opened and -1 otherwise, for example when no
		// attached device matches the IDs.
		if (connection == null)
			return -1;

		return 1;
	}

	/*
	 * 发送数据
	 */
	public int usb_onceSend(int hdev, char bufData[], int slen) {
		// Returns -1 when not open, when the interface cannot be claimed or when the transfer
		// fails, otherwise 0.
		if (connection == null || usbInterface == null
				|| outEndpoint == null)
			return -1;

		try {
			if (connection != null
					&& connection.claimInterface(usbInterface, true)) {
				byte buf[] = new byte[slen + 1];
				for (int i = 0; i < slen; i++) {
					buf[i] = (byte) bufData[i];
				}

				// Waits up to 10000 ms; a negative count means the transfer failed.
				int len = connection.bulkTransfer(outEndpoint, buf, slen,
						10000);
				if (len < 0)
					return -1;
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/*
	 * 接收数据
	 */
	public int usb_onceReceive(int hdev, char bufData[], int lenToRead) {
		// Reads at most lenToRead bytes; bufData must hold at least that many chars.
		byte[] bt = new byte[lenToRead + 1];
		int ret = 0;
		if (connection == null || usbInterface == null
				|| inEndpoint == null)
			return -1;
		try {
			if (connection != null) {
				if (!connection.claimInterface(usbInterface, true))
					return -1;
				// ret is the number of bytes read; masking with 0xFF turns byte -1 into char 255.
				// The count is not returned, and 0 is returned even when ret is 0.
				ret = connection.bulkTransfer(inEndpoint, bt, lenToRead, 10000);
				if (ret >= 0) {
					for (int i = 0; i < ret; i++)
						bufData[i] = (char) (bt[i] & 0xFF);
					return 0;
				}
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/*
	 * 关闭USB连接
	 */
	public void usbClose() {
		// Nulling the connection makes later sends and receives return -1 and stops a second
		// close; the interface and endpoints stay set.
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

}
