/*
 * Base USB operations shared by the packet and extended transports: bulk and control transfers,
 * request-pool sizing, lifecycle and state queries, plus the two callback types used by queued
 * transfers.
 */
package com.norlezo.usb;

public interface UsbTransport {

    void close2();

    boolean isConnected();

    boolean isOpen();

    boolean isBusy();

    int getError();

    /**
     * In UsbDefaultTransport the argument is a byte count: the buffer pool grows to hold it, in
     * 16384-byte buffers.
     */
    void setTimeout(int size);

    void flush();

    boolean readControl(int request, byte[] data, int size);

    boolean transferVendorData(int address, int length, byte[] data);

    boolean readPackets(int start, int count, byte[] data);

    boolean writeControl(int request, byte[] data, int size);

    boolean writeBulk(byte[] data, int size);

    boolean writeOut(byte[] data, int size);

    boolean readPacket(byte[] buffer, byte fill);

    boolean isSecure();

    String getDescription();

    boolean resizeRequests(int size, boolean reset);

    interface UsbStatusQuery {
        boolean isCancelled();
        boolean isDone();
    }

    /**
     * Adds a deadline to the query so that a queued transfer can be timed.
     */
    interface UsbTimedTransport extends UsbStatusQuery {
        void setDeadline(long timeout);
    }
}
