/*
 * Record that General keeps for each registration; events are matched by EventName and specific
 * removals by EventHandlerID.
 */
package au.com.miritra.biopad.bp800.Events;

import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;

public class GeneralEventObject {
    public String EventName;
    public GeneralEvent Callback;
    public String EventHandlerID;
}
