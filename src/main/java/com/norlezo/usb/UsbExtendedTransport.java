/*
 * Extends the base transport with a mode, a flag, retry and limit settings, and queued transfers
 * that each take a callback object of one of the two nested types declared in UsbTransport.
 */
package com.norlezo.usb;

public interface UsbExtendedTransport extends UsbTransport {

    int getMode();

    void setMode(int mode);

    void setFlag(boolean enabled);

    boolean transfer(byte[] data, int offset, int length);

    /**
     * The query object exposes isCancelled and isDone, while the timed variants also accept a
     * deadline.
     */
    boolean queueQuery(byte[] data, int length, byte flag, UsbStatusQuery query);

    boolean queueTimed(byte[] data, int length, byte flag, UsbTimedTransport transport);

    boolean queueTimedCount(byte[] data, int length, byte flag, UsbTimedTransport transport, int sequence);

    boolean queueWrite(byte[] data, int length, byte flag, UsbTimedTransport transport);

    boolean queueRead(byte[] data, int length, byte flag, UsbTimedTransport transport);

    void setRetries(int retries);

    void setLimit(int limit);

    boolean isReady();

    boolean isEnabled();

    boolean isPending();

    boolean isAvailable();
}
