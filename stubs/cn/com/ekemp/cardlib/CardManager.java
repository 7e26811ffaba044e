/*
 * Stand-in for the card manager of the ekemp serial card reader SDK, which no registry serves.
 * No reader is attached: initStart does not start, and every operation times out.
 */
package cn.com.ekemp.cardlib;

import cn.com.ekemp.baselib.serialport.Config;
import cn.com.ekemp.baselib.serialport.DataCallback;

public class CardManager {
    private final Config config;
    private DataCallback dataCallback;

    public CardManager(Config config) {
        this.config = config;
    }

    /**
     * Never called back here, since no data arrives.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Opens the reader's serial port; false because there is no reader.
     */
    public boolean initStart() {
        return false;
    }

    public void getVersionTypeA(Operation.Callback callback) {
        callback.onTimeout();
    }

    /**
     * Polls once for an ISO 14443-A card.
     */
    public void findCardTypeA(Operation.Callback callback) {
        callback.onTimeout();
    }
}
