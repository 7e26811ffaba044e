/*
 * Defines the contract a device backend implements to open a USB device, report identity data,
 * move bytes through header, command and payload buffers, set options, and expose error codes. All
 * of its fields are implicitly public static final int constants shared by every implementer and
 * caller, and all of its methods are abstract. Communication calls return int status codes, while
 * option and status calls return IBioMiniDevice.ErrorCode values, so callers check two kinds of
 * result.
 */
package com.norlezo.device;

import android.hardware.usb.UsbDevice;

import com.norlezo.IBioMiniDevice;

public interface DeviceProtocol {

    // ---- Return codes ----
    int RESULT_OK = 1;
    /**
     * Success and no-error differ in value (1 versus 0), so testing a result against one is not
     * the same test as testing it against the other.
     */
    int ERROR_NONE = 0;

    // ---- Mode flags ----
    int MODE_SYNC = 0;
    int MODE_ASYNC = 1;

    // ---- Device state ----
    int STATE_IDLE = 2;
    int STATE_BUSY = 3;

    int CODE_2001 = 2001;
    int CODE_2002 = 2002;
    int CODE_2003 = 2003;

    // ---- Parameter flags ----
    int FLAG_NONE = 0;
    int FLAG_ONE = 1;
    int FLAG_TWO = 2;
    int FLAG_THREE = 3;
    /**
     * FLAG_K shares the value 2 with FLAG_TWO, and FLAG_L below shares 1 with FLAG_ONE, so these
     * names cannot be told apart at runtime and cannot both be case labels in one switch.
     */
    int FLAG_K = 2;

    // ---- Buffer sizes ----
    int BUFFER_SIZE_2048 = 2048;
    int FLAG_L = 1;
    int BUFFER_SIZE_1024 = 1024;
    int BUFFER_SIZE_512 = 512;
    int BUFFER_SIZE_256 = 256;
    int BUFFER_SIZE_128 = 128;
    int BUFFER_SIZE_64 = 64;
    int BUFFER_SIZE_32 = 32;

    // ---- Bit masks ----
    int BIT_ONE = 1;
    int BIT_TWO = 2;
    int BIT_FOUR = 4;
    int BIT_EIGHT = 8;
    int BIT_SIXTEEN = 16;

    // ---- Operational flags ----
    int OPTION_NONE = 0;
    int OPTION_ONE = 1;

    // ---- Initialization / configuration ----
    int openUsbDevice(UsbDevice device);
    boolean isConnected();
    String getDeviceName();
    int getSlotCount();

    // ---- Identification / metadata ----
    int getFirmwareLevel();
    String getSerialNumber();
    String getHardwareRevision();
    String getFirmwareVersion();
    String getModelName();
    String getVendorName();
    int getBaudRate();

    // ---- Communication methods ----
    int sendCommand(DeviceBuffer.Header header,
                    DeviceBuffer.Command command,
                    int streamIndex,
                    int responseLength,
                    byte[] data);

    int receiveResponse(DeviceBuffer.Header header,
                        DeviceBuffer.Command command,
                        DeviceBuffer.Payload response);

    /**
     * Takes a metadata payload, a content payload and a result array supplied by the caller, so
     * the caller creates and sizes the output buffer.
     */
    int exchangeData(DeviceBuffer.Header header,
                     DeviceBuffer.Command request,
                     DeviceBuffer.Payload meta,
                     DeviceBuffer.Payload content,
                     byte[] result);

    int applyParameters(DeviceBuffer.Payload params, byte[] output);
    int parseResult(byte[] input);

    // ---- Property helpers ----
    IBioMiniDevice.ErrorCode setStringOption(String key, int value);
    IBioMiniDevice.ErrorCode setIntArrayProperty(String name, int[] values);
    IBioMiniDevice.ErrorCode saveTemplate(byte[] templateBytes, String path, boolean flag);
    IBioMiniDevice.ErrorCode setDeviceIds(int[] ids);

    // ---- State inspection / debugging ----
    byte[] encodeRequest(DeviceBuffer.Payload request);
    IBioMiniDevice.ErrorCode sendRaw(byte[] data);
    boolean isReady();
    boolean isAvailable();
    byte[] buildPacket(DeviceBuffer.Payload frame);
    String describeError(int flag);

    // ---- Data accessors ----
    byte[] getConfigBytes();
    byte[] getTemplateBytes();
    int getImageWidth();
    int getImageHeight();
    int getSensorType();

    // ---- Error / status access ----
    IBioMiniDevice.ErrorCode getStatusCode();
    IBioMiniDevice.ErrorCode getResultCode();
    IBioMiniDevice.ErrorCode getLastError();

}
