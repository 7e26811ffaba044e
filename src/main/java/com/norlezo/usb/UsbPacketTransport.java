package com.norlezo.usb;

import com.norlezo.device.DeviceBuffer;

/**
 * Command and response layer. Send methods return the device status byte or -1; getResponse,
 * getPayload and readPayload use what the last send received, so call them afterwards.
 */
public interface UsbPacketTransport extends UsbTransport {

    int readStatus(int packetType, int arg1);

    int sendCommand(int packetType, int arg1, int arg2);

    int sendCommandWord(int packetType, int arg1, int arg2, int arg3);

    int sendCommandWordData(int packetType, int arg1, int arg2, int arg3, byte[] data);

    int sendCommandData(int packetType, int arg1, int arg2, byte[] data);

    int sendRequest(DeviceBuffer.Header header, DeviceBuffer.Command command, int param1, int param2, byte[] data);

    int sendRequestPayload(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload);

    int sendRequestPayloadData(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload, byte[] data);

    boolean readInto(byte[] buffer);

    int queryStatus(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload);

    boolean writeData(byte[] data, int flags);

    byte[] getResponse();

    byte[] getPayload();

    int getPayloadLength();

    byte[] readPayload();
}
