package au.com.miritra.biopad.bp800.Events;

import android.util.Log;

import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;

import java.util.ArrayList;
import java.util.Iterator;

// This class implements a general-purpose event-handler model
public class General {
    /**
     * Both lists are static, so registrations are shared across the whole app and stay until
     * removed.
     */
    private static ArrayList<GeneralEventObject> listeners = new ArrayList<GeneralEventObject>();
    private static ArrayList<GeneralEventObject> oneOffListeners = new ArrayList<GeneralEventObject>();

    // Anonymous listener
    public static void AddListener(String EventName, GeneralEvent Callback) {
        GeneralEventObject e = new GeneralEventObject();
        e.EventHandlerID = "";
        e.EventName = EventName;
        e.Callback = Callback;
        listeners.add(e);
    }

    // Identified listener, only added if no listener with this ID exists yet
    public static void AddListener(String EventHandlerID, String EventName, GeneralEvent Callback) {
        // The ID is checked against every repeating listener whatever its event name. A reused ID
        // is silently ignored, even for a different event.
        boolean continueAdd = true;

        for (GeneralEventObject geo : listeners) {
            if (geo.EventHandlerID.equals(EventHandlerID))
                continueAdd = false;
        }

        if (continueAdd) {
            GeneralEventObject e = new GeneralEventObject();
            e.EventHandlerID = EventHandlerID;
            e.EventName = EventName;
            e.Callback = Callback;
            listeners.add(e);
        }
    }

    // This kind of listener is removed once first used
    public static void AddOneOffListener(String EventName, GeneralEvent Callback) {
        GeneralEventObject e = new GeneralEventObject();
        e.EventHandlerID = "";
        e.EventName = EventName;
        e.Callback = Callback;
        oneOffListeners.add(e);
    }

    // Check if a listener with the same name has been added already.  Otherwise you get repeats ;)
    public static boolean AlreadyAdded(String EventName) {
        boolean retValue = false;

        // Only repeating listeners are checked; one-off listeners are not counted.
        for (GeneralEventObject cb : listeners)
            if (cb.EventName.equals(EventName))
                retValue = true;

        return retValue;
    }

    public static void EventHappened(String EventName, Object payload) {
        // Callbacks run in registration order, repeating listeners before one-off ones, over copies
        // of the lists, so a callback may add or remove listeners. One-offs are removed only after
        // all callbacks have run, so each fires once. A callback that throws is logged and the
        // later callbacks still run.
        ArrayList<GeneralEventObject> oneOffs = new ArrayList<GeneralEventObject>(oneOffListeners);
        // Clients of this event
        for (GeneralEventObject cb : new ArrayList<GeneralEventObject>(listeners)) {
            if (cb.EventName.equals(EventName))
                try {
                    cb.Callback.Callback(EventName, payload);
                } catch (Exception e) {
                    Log.e("General", EventName, e);
                }
        }

        // One-shot clients of this event
        for (GeneralEventObject cb : oneOffs) {
            if (cb.EventName.equals(EventName))
                try {
                    cb.Callback.Callback(EventName, payload);
                } catch (Exception e) {
                    Log.e("General", EventName, e);
                }
        }

        // Now remove the one-shot clients
        Iterator<GeneralEventObject> itr = oneOffListeners.iterator();
        while (itr.hasNext()) {
            GeneralEventObject cb = itr.next();
            if (cb.EventName.equals(EventName) && oneOffs.contains(cb))
                itr.remove();
        }
    }

    /**
     * Removes every listener for EventName from both lists, whatever its handler ID.
     */
    public static void RemoveListener(String EventName) {
        // Remove all of the repeating callbacks to this event
        Iterator<GeneralEventObject> itr = listeners.iterator();
        while(itr.hasNext()) {
            GeneralEventObject cb = itr.next();
            if(cb.EventName.equals(EventName))
                itr.remove();
        }
        // One-shot clients of this event (can't hurt)
        Iterator<GeneralEventObject> itr1 = oneOffListeners.iterator();
        while(itr1.hasNext()) {
            GeneralEventObject cb = itr1.next();
            if(cb.EventName.equals(EventName))
                itr1.remove();
        }
    }

    public static void RemoveSpecificListener(String HandlerName) {
        // Specifically for removing listeners but not trashing anyone else who is
        // listening to the same event
        Iterator<GeneralEventObject> itr = listeners.iterator();
        while(itr.hasNext()) {
            GeneralEventObject cb = itr.next();
            if(cb.EventHandlerID.equals(HandlerName))
                itr.remove();
        }
        // One-shot clients of this event (can't hurt)
        Iterator<GeneralEventObject> itr1 = oneOffListeners.iterator();
        while(itr1.hasNext()) {
            GeneralEventObject cb = itr1.next();
            if(cb.EventHandlerID.equals(HandlerName))
                itr1.remove();
        }
    }
}
