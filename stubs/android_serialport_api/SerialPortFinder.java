/*
 * Stand-in for SerialPortFinder of the android-serialport-api library: there are no serial ports.
 */
package android_serialport_api;

public class SerialPortFinder {

    public String[] getAllDevicePath() {
        return new String[0];
    }
}
