/*
 * Stand-in for the capture callback of the BioMini HID fingerprint SDK. Nothing calls it, so it
 * declares no methods.
 */
package au.com.miritra.biopad.bp800.norlezo.hid;

public interface ICaptureCallback {
}
