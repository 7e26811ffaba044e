/*
 * Holds state shared by concrete device classes, such as index, template type, capture options and
 * threshold tables, and declares the lifecycle and capture operations each subclass must supply;
 * only device info retrieval is implemented here.
 */
package com.norlezo;

/**
 * Abstract base class implementing common BioMini device functionality
 */
public abstract class AbstractBioMiniDevice implements IBioMiniDevice {

    protected int deviceIndex;
    protected TemplateType templateType;
    public CaptureOption captureOption;
    
    /**
     * Both tables ascend over seven entries; they match for the first two, then the high set pulls
     * ahead, reaching 820 against 715.
     */
    protected final int[] sizeThresholdsHigh = {65, 115, 200, 325, 465, 630, 820};
    protected final int[] sizeThresholdsLow = {65, 115, 195, 300, 425, 570, 715};
    
    protected int bitsPerPixel = 4;
    protected int retryCount = 1;
    protected int flags = 0;
    
    protected boolean initialized = false;
    
    public DeviceInfo deviceInfo = new DeviceInfo();
    public String firmwareVersion = "v2.0";
    
    /**
     * Starts as OK and is never changed in this class.
     */
    public ErrorCode lastError = ErrorCode.OK;

    // Abstract methods to be implemented by specific device types
    public abstract boolean setup(Object context, Object preferences);
    public abstract boolean configure(Object preferences, Object usbManager, Object options);
    public abstract boolean open();
    public abstract boolean close();
    public abstract void reset();
    public abstract boolean isConnected();
    public abstract boolean startCapture();
    public abstract boolean stopCapture();
    public abstract String getErrorMessage(int errorCode);
    public abstract boolean handleDisconnection(IUsbEventHandler.DisconnectionCause cause);
    
    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
