/*
 * Stand-in for SerialPort of the android-serialport-api library, whose JNI part is not present.
 * No serial device can be opened, so the constructor fails the way a missing port does.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;

public class SerialPort {

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        throw new IOException("Cannot open serial port " + device.getPath());
    }

    public void close() {
    }
}
