/*
 * Tests the static listener lists of General, which EventHappened walks for each event name,
 * passing along the payload it was given. Listeners can be added under an id, with no id, or as
 * one-offs. The expected lists pin down the order in which listeners run, which listeners are
 * dropped, and that dispatch goes on when a callback throws or removes itself.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import au.com.miritra.biopad.bp800.Events.General;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event bus that every screen and job hangs on. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Test public void identifiedListenersAreAddedOnceAndOneOffsFireOnce() {
        List<Object> got = new ArrayList<>();
        General.AddListener("id1", "evt_a", (n, p) -> got.add("a" + p));
        // This reuses the id "id1", and the listener is not added: firing evt_b later adds nothing
        // to the list.
        General.AddListener("id1", "evt_b", (n, p) -> got.add("b" + p));
        General.AddOneOffListener("evt_a", (n, p) -> got.add("once" + p));
        General.EventHappened("evt_a", 1);
        General.EventHappened("evt_a", 2);
        General.EventHappened("evt_b", 3);
        // For evt_a 1, the identified listener runs before the one-off. The one-off is gone by
        // evt_a 2, and evt_b 3 reaches no listener.
        assertEquals(List.of("a1", "once1", "a2"), got);
        // Removing by event name drops the remaining evt_a listener, so firing 4 leaves the size
        // at 3.
        General.RemoveListener("evt_a");
        General.EventHappened("evt_a", 4);
        assertEquals(3, got.size());
    }

    /**
     * On evt_c 1, the thrower fails, the remover takes itself off mid-dispatch, and the plain and
     * one-off listeners still add c1 and once1. On evt_c 2, only c2 is added.
     */
    @Test public void aThrowingOrRemovingCallbackLeavesTheOthersRunning() {
        List<Object> got = new ArrayList<>();
        General.AddListener("thrower", "evt_c", (n, p) -> { throw new IllegalStateException(); });
        General.AddListener("remover", "evt_c", (n, p) -> General.RemoveSpecificListener("remover"));
        General.AddListener("evt_c", (n, p) -> got.add("c" + p));
        General.AddOneOffListener("evt_c", (n, p) -> got.add("once" + p));
        General.EventHappened("evt_c", 1);
        General.EventHappened("evt_c", 2);
        assertEquals(List.of("c1", "once1", "c2"), got);
    }
}
