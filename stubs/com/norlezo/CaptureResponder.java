/*
 * Stand-in for the capture callback of the BioMini fingerprint SDK (com.norlezo), which no
 * registry serves.
 */
package com.norlezo;

import android.graphics.Bitmap;

/**
 * Gets the outcome of IBioMiniDevice.captureSingle: exactly one of the two methods is called per
 * capture, unless the capture is aborted. With async captures it is called on the capture thread.
 */
public interface CaptureResponder {
    /**
     * context is the capturing IBioMiniDevice. capturedTemplate is null when the capture options
     * did not ask for a template.
     */
    boolean onCaptureEx(Object context, Bitmap capturedImage, IBioMiniDevice.TemplateData capturedTemplate,
                        IBioMiniDevice.FingerState fingerState);

    void onCaptureError(Object context, int errorCode, String message);
}
