/*
 * Stand-in for the device interface of the BioMini fingerprint SDK (com.norlezo), which no registry
 * serves. BioMiniFactory hands out the stand-in reader that implements it.
 */
package com.norlezo;

public interface IBioMiniDevice {

    enum ErrorCode {
        OK(0),
        ERR_CAPTURE_TIMEOUT(1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum FrameRate {
        SHIGH
    }

    enum ParameterType {
        /**
         * Capture time-out in milliseconds.
         */
        TIMEOUT
    }

    /**
     * Template format. Used only as a field type.
     */
    enum TemplateType {
    }

    /**
     * State of the finger on the sensor. Passed through to responders, which do not read it.
     */
    class FingerState {
    }

    class TemplateData {
        public byte[] data;
    }

    class DeviceInfo {
        public String deviceName;
        public String deviceSN;
        public String versionSDK;
    }

    class ExtractOption {
        public boolean captureTemplate;
    }

    class CaptureOption {
        public FrameRate frameRate;
        public boolean captureTemplate;
        public ExtractOption extractParam = new ExtractOption();
    }

    class Parameter {
        public final ParameterType type;
        public final long value;

        public Parameter(ParameterType type, long value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Waits for a finger and reports through the responder. With async true the wait runs on a
     * background thread and this returns at once.
     */
    boolean captureSingle(CaptureOption option, CaptureResponder responder, boolean async);

    /**
     * Ends the running capture without calling its responder.
     */
    boolean abortCapturing();

    boolean setParameter(Parameter parameter);

    /**
     * The last captured image, one byte per pixel, or null before the first capture.
     */
    byte[] getCaptureImageAsRAW_8();

    int getFPQuality(byte[] image, int width, int height, int mode);

    String popPerformanceLog();

    DeviceInfo getDeviceInfo();

    /**
     * True when dev is the UsbDevice behind this reader.
     */
    boolean isEqual(Object dev);

    /**
     * 1:1 match of two templates; true means they belong to the same finger.
     */
    boolean verify(byte[] template1, int length1, byte[] template2, int length2);
}
