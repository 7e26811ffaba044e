/*
 * Command-and-response layer over the base transport. UsbDefaultTransport implements it by writing
 * one command packet, reading the matching status packet into a shared response buffer, and then
 * streaming any data that follows, so those calls must run in that order.
 */
package com.norlezo.usb;

import com.norlezo.device.DeviceBuffer;

public interface UsbPacketTransport extends UsbTransport {

    /**
     * Returns the status byte, or -1 when the read fails or the header or command in the reply
     * does not match.
     */
    int readStatus(int packetType, int command);

    int sendCommand(int packetType, int command, int param);

    int sendCommandWord(int packetType, int command, int paramHi, int paramLo);

    int sendCommandWordData(int packetType, int command, int paramHi, int paramLo, byte[] data);

    int sendCommandData(int packetType, int command, int param, byte[] data);

    int sendRequest(DeviceBuffer.Header header, DeviceBuffer.Command command, int paramHi, int paramLo, byte[] data);

    int sendRequestPayload(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload);

    int sendRequestPayloadData(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload, byte[] data);

    /**
     * The length to read comes from the last response, so call this only after a send.
     */
    boolean readInto(byte[] buffer);

    int queryStatus(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload);

    /**
     * UsbDefaultTransport treats the second argument as the total byte count, not as flags.
     */
    boolean writeData(byte[] data, int flags);

    byte[] getResponse();

    byte[] getPayload();

    int getPayloadLength();

    byte[] readPayload();
}
