/*
 * Callback pair: a KioskResponse on success, or an error message string.
 */
package au.com.miritra.biopad.bp800.Interfaces;

import au.com.miritra.biopad.bp800.objects.KioskResponse;

public interface UpdateFingerPrintInterface {
    void onResponse(KioskResponse kioskResponse);
    void onError(String message);
}
