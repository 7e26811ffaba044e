/*
 * Callback pair for a timer: hour, minute and second text updates, then finish.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface ARCTimerInterface {
    void updateView(String hour, String minute, String second);
    void onfinish();
}
