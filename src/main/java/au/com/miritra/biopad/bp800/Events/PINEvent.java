/*
 * Static registry of completion callbacks: PINEntered hands the entered PIN details to each added
 * callback in the order added. A callback added twice runs twice, and nothing removes callbacks.
 */
package au.com.miritra.biopad.bp800.Events;

import au.com.miritra.biopad.bp800.BO.PINDetails;
import au.com.miritra.biopad.bp800.Interfaces.TaskCompleted;

import java.util.ArrayList;

public class PINEvent {
    private static ArrayList<TaskCompleted> listeners = new ArrayList<TaskCompleted>();

    public static void AddEventListener(TaskCompleted Callback) {
        listeners.add(Callback);
    }

    public static void PINEntered(PINDetails enteredPIN) {
        for (TaskCompleted cb : listeners) {
            cb.Callback(enteredPIN);
        }
    }
}
