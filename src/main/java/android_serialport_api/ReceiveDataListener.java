package android_serialport_api;

/**
 * Callbacks for serial data as text and for error codes.
 */
public interface ReceiveDataListener {
    /**
     * 串口接收数据
     */
    void receiveData(String message);

    /**
     * 串口错误回调
     * @param code 错误码
     */
    void onError(int code);

}
