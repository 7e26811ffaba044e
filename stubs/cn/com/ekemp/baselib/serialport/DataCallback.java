/*
 * Stand-in for the raw-data callback of the ekemp card reader SDK, which no registry serves.
 */
package cn.com.ekemp.baselib.serialport;

public interface DataCallback {
    /**
     * The first size bytes of data are valid.
     */
    void onDataReceived(byte[] data, int size);
}
