/*
 * Stand-in for SerialPortPlus, the vendor's serial card reader that reports card ids through a
 * ReceiveDataListener. There is no reader: it opens nothing and never calls the listener.
 */
package android_serialport_api;

public class SerialPortPlus {

    /**
     * The real reader opens its port and starts receiving here. It would call receiveData with
     * each card id, and onError with a string resource id.
     */
    public SerialPortPlus(ReceiveDataListener listener) {
    }

    public void stopReceiveData() {
    }
}
