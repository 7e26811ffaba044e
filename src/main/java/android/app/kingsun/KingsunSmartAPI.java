/*
 * Device-control calls for a kingsun system, each of which returns a fixed value without touching
 * the device: boolean methods return false, object and string methods return null, and the void
 * methods do nothing. Callers therefore have to treat false, null, 0 and -1 as the normal results
 * here.
 */
package android.app.kingsun;

import java.util.Map;

public class KingsunSmartAPI {

	public String[] getSystemStatus() {
		return null;
	}

	// 安装apk
	public boolean installApk(String version_path) {
		return false;
	}

	public boolean openApp(String packagename) {
		return false;
	}

	// 杀死进程
	public boolean killApp(String packagename) {
		return false;
	}

	/* 重启 */
	public boolean reboot(int minute) {
		return false;
	}

	/* 获取系统厂商 */
	public Map<String, Object> getVendor() {
		// Always null, so callers must null-check the map before reading it.
		return null;
	}

	// 设置gpio状态
	public boolean setGpioState(int gpioNumber, int state) {
		return false;
	}

	/* 获取gpio状态 */
	public int getGpioState(int gpioNumber) {
		return 0;
	}

	public String getCpuSerial() {
		return null;
	}

	// 设置系统时间
	public boolean modifySystemTime(String date) {
		return false;
	}

	/*
	 * 截屏
	 */
	public boolean screenshot(String savePath) {
		return false;
	}

	// 设置屏幕亮度
	public int adjustBrightness(int num) {
		// Returns -1 whatever num is.
		return -1;
	}

	// 设置屏幕显示旋转方向
	public boolean setScreenRotation(int mode) {
		return false;
	}

	// 关闭所有后台进程
	public boolean clearRunningProcesses() {
		return false;
	}

	// 设置屏幕状态栏
	public boolean setStatusBar(boolean isLock) {
		return false;
	}

	// 设置屏幕背光
	public boolean setLcdBackLight(boolean backLight) {
		return false;
	}

	public int getDisplayDensity() {
		// Returns -1, and setDisplayDensity returns false, so the density can be neither read nor
		// changed.
		return -1;
	}

	public boolean setDisplayDensity(int density) {
		return false;
	}

	public boolean execSuCmd(String cmd) {
		return false;
	}

	/* 屏幕HDMI显示 */
	public boolean setHdmiStatus(boolean mode) {
		return false;
	}

	/* 开启/关闭系统日志 */
	public void systemLogSave(boolean enable) {
	}

	public void rmSystemLog() {
	}

	/* 设置守护进程 */
	public void setDaemonProcess(String packagename, boolean isStart) {
	}

	/* HDMI分辨率 */
	public String getHDMIResolution() {
		return null;
	}

	/* 设置HDMI分辨率 */
	public boolean setHDMIResolution(String value) {
		return false;
	}

	/* 设置以太网的启动和关闭 */
	public void setEthernetStatus(boolean ethernetState) {

	}

	/**
	 * Always false, whatever was passed to setEthernetStatus.
	 */
	public boolean getEthernetStatus() {
		return false;
	}

	public Map getEthernetAddInfo() {
		return null;
	}

	/* 获取MAC地址 */
	public String getEthernetMAC() {
		return null;
	}

	public String getWifiMAC() {
		return null;
	}
}
