/*
 * Callbacks through which a task delivers a finger bitmap and an integer result.
 */
package au.com.miritra.biopad.bp800.Classes;

import android.graphics.Bitmap;

public interface BitmapTaskDelegate {
  void onTaskFinishGettingData(Bitmap finger);
  void onTaskEndWithResult(int result);
}
