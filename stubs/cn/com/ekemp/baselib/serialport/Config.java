/*
 * Stand-in for the serial-port settings of the ekemp card reader SDK, which no registry serves.
 */
package cn.com.ekemp.baselib.serialport;

public class Config {
    private final String path;
    private final int baudRate;
    private int timeout;

    public Config(String path, int baudRate) {
        this.path = path;
        this.baudRate = baudRate;
    }

    /**
     * timeout is in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
