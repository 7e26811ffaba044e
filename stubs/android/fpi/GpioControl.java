/*
 * Stand-in for GpioControl of the kiosk ROM's framework (fingerprint module power), which is in no
 * Android platform jar. There is no such GPIO, so the switch does nothing.
 */
package android.fpi;

public class GpioControl {

    public void FPPowerSwitch(boolean on) {
    }
}
