/*
 * Stand-in for the USB event interface of the BioMini fingerprint SDK (com.norlezo), which no
 * registry serves.
 */
package com.norlezo;

public interface IUsbEventHandler {
    enum DeviceChangeEvent {
        DEVICE_ATTACHED,
        DEVICE_DETACHED
    }

    /**
     * Why a device was let go. Used only as a parameter type.
     */
    enum DisconnectionCause {
    }

    /**
     * dev is the android.hardware.usb.UsbDevice that was attached or detached.
     */
    void onDeviceChange(DeviceChangeEvent event, Object dev);
}
