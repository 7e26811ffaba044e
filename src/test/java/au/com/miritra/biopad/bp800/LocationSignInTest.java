/*
 * Checks, through the kiosk UI and the fake server, which locations the location screen offers a
 * boarder and what tapping one does. The `locations` helper sets the selected boarder in a
 * `SchoolData` static and fires a screen-change event for the landing card. It then taps the on-
 * or off-campus view and reads the names of the `Loc` items in the grid. `tapLocation` clicks an
 * entry in that same grid, so it only works while the location screen from a prior `locations`
 * call is showing. Tests edit the server config before `startKiosk` so that the kiosk loads the
 * edited version, then poll server state with `waitFor`.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** From the landing card, a boarder is signed to a location chosen on the location screen. */
public class LocationSignInTest extends KioskTestBase {
    /** Opens the boarder's landing card, taps on- or off-campus and gives the locations offered. */
    private List<String> locations(int cid, String side) {
        // The landing card reads the boarder from this static, so it must be set before the
        // screen-change event fires.
        SchoolData.sisoSelectedBoarder = boarder(cid);
        General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
        // `waitFor` polls until the side's view exists; tapping before the landing card is built
        // would find no view.
        waitFor(() -> view(side) != null);
        tap(side);
        // The location screen's keyword view appearing is the signal to read the grid.
        waitFor(() -> view("locationKeyword") != null);
        GridView g = view("grid_locations");
        List<String> names = new ArrayList<>();
        // Names are read in adapter order, so the assertions compare ordered lists.
        for (int i = 0; i < g.getCount(); i++) names.add(((Loc) g.getItemAtPosition(i)).getL());
        return names;
    }

    /**
     * Clicks every item whose name equals `name`; with no match nothing is clicked and the test
     * then fails on its next wait.
     */
    private void tapLocation(String name) {
        GridView g = view("grid_locations");
        // `performItemClick` with a null view and the position as id fires the grid's item
        // listener as a real tap would.
        for (int i = 0; i < g.getCount(); i++) if (((Loc) g.getItemAtPosition(i)).getL().equals(name)) g.performItemClick(null, i, i);
    }

    @Test public void offeredLocationsFollowRestrictionsAndCurfewsAndTapMovesBoarder() {
        // Setting both Min and Max to 23:59 on every day of the week leaves the first curfew entry
        // a window of zero length.
        server.changeConfig(c -> { // the Year 7 library hours are shut all day
            JsonObject hours = c.getAsJsonArray("curfews").get(0).getAsJsonObject();
            for (String day : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
                hours.addProperty(day + "Min", "23:59");
                hours.addProperty(day + "Max", "23:59");
            }
        });
        startKiosk();
        // Boarder 1003 is still offered the Library and the Senior Common Room, so the shut hours
        // do not apply to that boarder.
        assertEquals(List.of("Boarding House", "Dining Hall", "Library", "Senior Common Room", "Sports Centre"),
                locations(1003, "ll_oncampus")); // Chloe, Year 11
        // Going back to the default view lets the next `locations` call start from a fresh landing
        // card.
        General.EventHappened("ScreenChangeRequested", "defaultView");
        assertEquals(List.of("Boarding House", "Dining Hall", "Sports Centre"), locations(1001, "ll_oncampus")); // Alice, Year 7
        tapLocation("Dining Hall");
        // The move is confirmed from the server's copy of boarder 1001, whose lid becomes 2 after
        // the Dining Hall tap. The kiosk then returns to its standard screen.
        waitFor(() -> server.boarder(1001).get("lid").getAsInt() == 2);
        waitForScreen("standardKiosk");
    }

    /**
     * Sports Centre asks for a staff PIN before the move; 9876 is the staff PIN that these tests
     * enter.
     */
    @Test public void staffPinLocationMovesBoarderOnTheStaffMembersAuthority() {
        startKiosk();
        locations(1002, "ll_oncampus");
        tapLocation("Sports Centre");
        // Both the current screen name and the PIN screen's OK button must be present before `pin`
        // enters digits.
        waitFor(() -> "pin".equals(KioskActivity.CurrentScreen) && view("btn_ok") != null);
        pin("9876");
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 5);
        JsonArray moves = server.data().getAsJsonArray("movements");
        // The last movement the server recorded carries "2001" under c, tying the move to the
        // staff member whose PIN was entered.
        assertEquals("2001", moves.get(moves.size() - 1).getAsJsonObject().get("c").getAsString());
    }

    /** A location that asks the staff PIN and then the boarder's: the move still carries the staff member. */
    @Test public void staffThenBoarderPinLocationMovesBoarder() {
        // Setting bp to 1 on the fifth loc entry adds a boarder PIN prompt after the staff one.
        server.changeConfig(c -> c.getAsJsonArray("loc").get(4).getAsJsonObject().addProperty("bp", 1)); // Sports Centre
        startKiosk();
        locations(1002, "ll_oncampus");
        tapLocation("Sports Centre");
        waitFor(() -> "pin".equals(KioskActivity.CurrentScreen) && view("btn_ok") != null);
        pin("9876");
        // The prompt type switching to BOARDER marks the second prompt; entering 2222 earlier
        // would go to the staff prompt.
        waitFor(() -> view("txt_pin_type") != null && "BOARDER".equals(text("txt_pin_type")));
        pin("2222");
        waitFor(() -> server.boarder(1002).get("lid").getAsInt() == 5);
        JsonArray moves = server.data().getAsJsonArray("movements");
        assertEquals("2001", moves.get(moves.size() - 1).getAsJsonObject().get("c").getAsString());
    }

    @Test public void defaultLeaveLocationSavesLeaveThenMovesBoarderOnIt() {
        startKiosk();
        // The off-campus list is checked in full, so an extra entry such as On Leave would fail
        // the assertion.
        assertEquals(List.of("Medical Appointment", "Town"), locations(1003, "ll_offcampus")); // no On Leave
        tapLocation("Town");
        // In this fixture a move to Town sets the boarder's lid to 21 on the server.
        waitFor(() -> server.boarder(1003).get("lid").getAsInt() == 21);
        // Index 1 is the leave that this move saved, after the fixture's existing entry at index
        // 0.
        JsonObject leave = server.data().getAsJsonObject("output").getAsJsonArray("leave").get(1).getAsJsonObject();
        // The leave must name boarder 1003 with t of 2, and the boarder's rid must equal the
        // leave's r, linking the move to the saved leave.
        assertEquals(List.of(1003, 2, leave.get("r").getAsInt()),
                List.of(leave.get("cid").getAsInt(), leave.get("t").getAsInt(), server.boarder(1003).get("rid").getAsInt()));
    }

    @Test public void locationForOneFlagIsOfferedToABoarderWithThatFlagAndAnother() {
        // Gives the second loc entry's r object an f array holding only "3".
        server.changeConfig(c -> { // the Dining Hall is for flag 3 only
            JsonArray f = new JsonArray();
            f.add("3");
            c.getAsJsonArray("loc").get(1).getAsJsonObject().getAsJsonObject("r").add("f", f);
        });
        startKiosk();
        // Two comma-separated flags: a single matching flag is enough for the location to be
        // offered.
        boarder(1003).setFb("3,5"); // Chloe
        assertTrue(locations(1003, "ll_oncampus").contains("Dining Hall"));
    }

    @Test public void locationScreenOpensWithNoBoarderSelected() {
        startKiosk();
        // With no boarder selected, the on-campus flag is set directly instead of by tapping the
        // landing card.
        SchoolData.sisoSelectedBoarder = null;
        SchoolData.SISO_Locations_OnCampus = true; // with the Library and its Year 7 hours
        General.EventHappened("ScreenChangeRequested", "siso_locations");
        // Reaching the keyword view is the pass condition; a failure while building the screen for
        // a null boarder would stop it appearing.
        waitFor(() -> view("locationKeyword") != null);
    }

    @Test public void leftLocationScreenNoLongerListensForLocationUpdates() {
        startKiosk();
        locations(1001, "ll_oncampus");
        tap("btn_back");
        waitForScreen("SisoLandingFragment");
        // Fired after the location screen has gone, so only listeners that were left registered
        // could react.
        General.EventHappened("loc_update", null);
        // `ShadowLog` gathers everything logged under the "General" tag; zero entries means the
        // event dispatch logged no failure.
        assertEquals(0, ShadowLog.getLogsForTag("General").size()); // no listener of a gone screen failed
    }

    @Test public void failedMoveLeavesTheBoarderWhereTheyWere() {
        startKiosk();
        locations(1001, "ll_oncampus");
        // Stopping the fake server makes the move request fail.
        server.stop(); // the network goes down
        tapLocation("Dining Hall");
        waitForScreen("standardKiosk");
        // `boarder` reads the kiosk's own record, whose lid stays 1 because the failed request
        // changed nothing locally.
        assertEquals(1, (int) boarder(1001).getLid());
    }
}
