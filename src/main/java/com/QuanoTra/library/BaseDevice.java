/*
 * Wraps one Android USB device. It lists attached devices, checks and requests permission, opens a
 * connection on interface 0 and then moves byte arrays over bulk and control transfers. Callers
 * set the device with setUsbDevice, then call checkPermission, which also fetches the UsbManager
 * that applyPermission uses, and then createConnection. Every transfer relies on the connection
 * that createConnection stores, and the bulk transfers also rely on its endpoints. Each transfer
 * logs its elapsed time and hands the raw result count back unchanged.
 */
package com.QuanoTra.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

class BaseDevice {

	private String TAG = "BaseDevice";

	private UsbManager usbManager;

	private UsbDevice usbDevice; // 当前usb设备

	private Context context;
	/**
	 * Broadcast with the action "permission", fired once the user answers the prompt raised by
	 * applyPermission.
	 */
	private PendingIntent pendingIntent;

	// 设备连接接口
	private UsbDeviceConnection usbDeviceConnection;

	// In输入接口
	private UsbEndpoint inEndpoint;

	// out输出接口
	private UsbEndpoint outEndpoint;

	/**
	 * Picks the endpoint order in createConnection: true maps endpoint 1 to output and endpoint 0
	 * to input, and false swaps them.
	 */
	private boolean NoDrivers = true;

	/**
	 * Timeout in milliseconds for the bulk transfers and for the control transfers without "2" in
	 * their names. The "2" variants and switchControl give up after 100 ms instead.
	 */
	public final int USB_TIMEOUT = 18000; // 18s

	public BaseDevice(Context myContext) {
		context = myContext;
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"permission"), 0);
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	public void setUsbDevice(UsbDevice usbDevice) {
		this.usbDevice = usbDevice;
	}

	public UsbDeviceConnection getConnection() {
		return usbDeviceConnection;
	}

	// 枚举设备
	HashMap<String, UsbDevice> getDeviceList() {
		// Fetches the manager afresh without storing it, so this call does not set up usbManager
		// for applyPermission.
		UsbManager usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		return deviceList;
	}

	// 创建设备连接
	public int createConnection() {
		usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		// usbDevice is dereferenced here, so setUsbDevice must have run first, and only interface
		// 0 is ever used.
		UsbInterface usbInterface = usbDevice.getInterface(0);

		if(NoDrivers)
		{
		   outEndpoint = usbInterface.getEndpoint(1);
		   inEndpoint = usbInterface.getEndpoint(0);
		}
		else
		{
		   outEndpoint = usbInterface.getEndpoint(0);
		   inEndpoint = usbInterface.getEndpoint(1);
		}
		
		// Closing any earlier connection first lets createConnection be called again without
		// leaving the old handle open.
		if (usbDeviceConnection != null) {
			usbDeviceConnection.close();
			usbDeviceConnection = null;
		}

		usbDeviceConnection = usbManager.openDevice(usbDevice);
		// openDevice gives null without permission or once the device is gone.
		if (usbDeviceConnection == null)
			return -1;

		// Claims with force set to true, so a kernel driver bound to the interface is detached.
		// The method returns 1 on success and -1 if either the open or the claim fails.
		boolean connectSuccess = usbDeviceConnection.claimInterface(
				usbInterface, true);

		if (connectSuccess) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Needs a connection opened by createConnection. The field is not cleared here.
	 */
	public void disConnect() {
		usbDeviceConnection.close();
	}

	// 判断是否有usb权限
	public boolean checkPermission() {
		usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		return usbManager.hasPermission(usbDevice);
	}

	// 获取usb权限
	public void applyPermission() {
		// Uses the UsbManager stored by checkPermission or createConnection, so one of them must
		// run first. The user's answer arrives through pendingIntent, not as a return value.
		usbManager.requestPermission(usbDevice, pendingIntent);
	}

	// 通过batch发送
	public int sendToUsbByBulk(byte[] cmd, int cmd_length) {
		long beginSendTime = System.currentTimeMillis();
		// Sends at most cmd_length bytes. bulkTransfer returns the count actually moved, or a
		// negative value on failure or timeout.
		int ret = usbDeviceConnection.bulkTransfer(outEndpoint, cmd,
				cmd_length, USB_TIMEOUT);
		long endSendTime = System.currentTimeMillis();
		OxiLog.v(TAG, "bulk send time: " + (endSendTime - beginSendTime));
		return ret;

	}

	// 通过batch接收
	public int rcvFromUsbByBulk(byte[] response_buff, int buff_length) {
		long beginRcvTime = System.currentTimeMillis();
		int ret = usbDeviceConnection.bulkTransfer(inEndpoint, response_buff,
				buff_length, USB_TIMEOUT);
		long endRcvTime = System.currentTimeMillis();
		OxiLog.v(TAG, "bulk rcv time: " + (endRcvTime - beginRcvTime));
		return ret;
	}

	public int sendToUsbByControl(byte[] buff, int buff_len) {
		int ret = 0;

		long startTime = System.currentTimeMillis();

		// Writes with request type 0x41, request 0x06 and value 0x2400. The matching reads use
		// 0x81 with the same request and value. A count different from buff_len is only logged, so
		// callers must check the returned value.
		ret = usbDeviceConnection.controlTransfer(0x41, 0x06, 0x2400, 0, buff,
				buff_len, USB_TIMEOUT);

		long endTime = System.currentTimeMillis();

		OxiLog.v(TAG, "control send time: " + (endTime - startTime));

		OxiLog.v(TAG, "control send ret = " + ret + " buf_len = "
				+ buff_len);

		if (ret != buff_len)
			OxiLog.v(TAG, "control send error! : " + ret);

		return ret;
	}

	/**
	 * Same write as sendToUsbByControl, but it gives up after 100 ms instead of USB_TIMEOUT.
	 */
	public int sendToUsbByControl2(byte[] buff, int buff_len) {
		int ret = 0;

		long startTime = System.currentTimeMillis();

		ret = usbDeviceConnection.controlTransfer(0x41, 0x06, 0x2400, 0, buff,
				buff_len, 100);

		long endTime = System.currentTimeMillis();

		OxiLog.v(TAG, "control2 send time: " + (endTime - startTime));

		OxiLog.v(TAG, "control2 send ret = " + ret + " buf_len = "
				+ buff_len);

		if (ret != buff_len)
			OxiLog.v(TAG, "control2 send error! : " + ret);

		return ret;
	}

	public int rcvFromUsbByControl(byte[] buff, int buff_len) {
		int ret = 0;

		long startTime = System.currentTimeMillis();

		// Reads up to buff_len bytes into buff. ret is the count received, or a negative value on
		// failure.
		ret = usbDeviceConnection.controlTransfer(0x81, 0x06, 0x2400, 0, buff,
				buff_len, USB_TIMEOUT);

		long endTime = System.currentTimeMillis();

		OxiLog.v(TAG, "control recv time: " + (endTime - startTime));

		OxiLog.v(TAG, "control recv ret = " + ret + " buf_len = "
				+ buff_len);

		if (ret != buff_len)
			OxiLog.v(TAG, " recv control error! : " + ret);

		return ret;
	}

	/**
	 * Same read as rcvFromUsbByControl, with a 100 ms timeout.
	 */
	public int rcvFromUsbByControl2(byte[] buff, int buff_len) {
		int ret = 0;

		long startTime = System.currentTimeMillis();

		ret = usbDeviceConnection.controlTransfer(0x81, 0x06, 0x2400, 0, buff,
				buff_len, 100);

		long endTime = System.currentTimeMillis();

		OxiLog.v(TAG, "control2 recv time: " + (endTime - startTime));

		OxiLog.v(TAG, "control2 recv ret = " + ret + " buf_len = "
				+ buff_len);

		if (ret != buff_len)
			OxiLog.v(TAG, "control recv error! : " + ret);

		return ret;
	}

	/**
	 * Static, so one buffer is shared by every instance. Nothing shown writes to it.
	 */
	private static byte[] bufferCommond = new byte[56];

	// 以控制传输发送切换命令，命令值放在wValue中
	public void switchControl(int cmd) {
		int ret = 0;
		long startTime = System.currentTimeMillis();
		// The command travels in wValue rather than in the data. The 56-byte buffer is still sent,
		// and the outcome is only logged, not returned.
		ret = usbDeviceConnection.controlTransfer(0x41, 0x06, cmd, 0,
				bufferCommond, bufferCommond.length, 100);
		long endTime = System.currentTimeMillis();
		OxiLog.v(TAG, "switchControl send time: " + (endTime - startTime));

		OxiLog.v(TAG, "switchControl send ret = " + ret + " buf_len = "
				+ bufferCommond.length);

		if (ret != bufferCommond.length)
			OxiLog.v(TAG, "switchControl send error! : " + ret);
	}

}
