/*
 * Single callback invoked for a confirmation dialog's positive choice.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface DialogCallback {
    void callConfirmationDialogPositive();
}
