/*
 * Reads the kiosk grid's items as contact ids through shown() and taps boarders by their grid
 * position. Together these check the year, surname and location filters, and how they combine. The
 * tests also cover row recycling, the preferred-name layout, and the landing card's contents. They
 * check that the leave date survives a location update, that gone screens stop listening, that
 * re-attaching the grid lists each boarder once, and that gated boarders are refused.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Choosing a boarder from the kiosk's grid, with its filters, opens their landing card. */
public class KioskGridTest extends KioskTestBase {
    private List<Integer> shown() {
        GridView g = view("grid_kiosk");
        List<Integer> cids = new ArrayList<>();
        for (int i = 0; i < g.getCount(); i++) cids.add(((Boarder) g.getItemAtPosition(i)).getCid());
        return cids;
    }

    private void tapBoarder(int cid) {
        GridView g = view("grid_kiosk");
        // The boarder must be in the grid; otherwise indexOf gives -1 and getView fails.
        int i = shown().indexOf(cid);
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    @Test public void filtersNarrowTheGrid() {
        server.deleteContact(1005); // Emma has left the school
        startKiosk();
        // Sorted by surname: Brown, Carter, Nguyen, Smith.
        assertEquals(List.of(1004, 1002, 1001, 1003), shown()); // by surname; no Emma
        tap("btnyear11");
        assertEquals(List.of(1003), shown());
        // btnAllYears clears the year filter, and btnC_D keeps surnames from C to D, which leaves
        // only Carter.
        tap("btnAllYears", "btnC_D");
        assertEquals(List.of(1002), shown());
        tap("btnAll");
        GridView legend = view("grid_locations"); // All Location, Boarding House, Dining Hall
        // Legend position 1 is Boarding House, and it drops Ben; passing a null view is enough for
        // this click.
        legend.performItemClick(null, 1, 1);
        assertEquals(List.of(1004, 1001, 1003), shown());
        // The year filter applies on top of the location filter, so only Daniel is left.
        tap("btnyear12");
        assertEquals(List.of(1004), shown());
    }

    /** A recycled row given a boarder whose location is not in the list shows no location name. */
    @Test public void recycledRowOfABoarderAtAnUnlistedLocationShowsNoLocationName() {
        startKiosk();
        boarder(1002).setLid(99); // Ben
        GridView g = view("grid_kiosk");
        View row = g.getAdapter().getView(shown().indexOf(1004), null, g); // Daniel, at the Boarding House
        // Daniel's row, which has a location name filled in, is passed as convertView for Ben. The
        // name must be cleared rather than left over.
        row = g.getAdapter().getView(shown().indexOf(1002), row, g);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_location_name)).getText().toString());
    }

    /** Name layout 6 (preferred name and surname) takes the first name when there is no preferred name. */
    @Test public void preferredNameLayoutFallsBackToTheFirstName() {
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("kvNameLayout", "6"));
        startKiosk();
        // null and empty preferred names must both fall back to the first name: Ben, Chloe and
        // Emma show as themselves, while Dan and Ally are preferred names.
        boarder(1003).setPn(null); // Chloe has none at all; Ben's and Emma's are empty
        GridView g = view("grid_kiosk");
        List<String> names = new ArrayList<>();
        // Each row is built with a null convertView, so no earlier row's text carries over.
        for (int i = 0; i < g.getCount(); i++) names.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.txt_boarder_name)).getText().toString());
        assertEquals(List.of("Dan Brown", "Ben Carter", "Ally Nguyen", "Chloe Smith", "Emma Wilson"), names);
    }

    @Test public void tappedBoarderShowsTheirLandingCardWithNextLeave() {
        startKiosk();
        tapBoarder(1004);
        waitForScreen("SisoLandingFragment");
        // The landing card shows the server's leave date reordered as day/month/year, taken from
        // characters 8–10, 5–7 and 0–4 of ld.
        String ld = server.data().getAsJsonObject("output").getAsJsonArray("leave").get(0).getAsJsonObject().get("ld").getAsString();
        assertEquals(List.of("Brown, Daniel", "House: Jarrah", "Year: Year 12", "Room: B21", "Boarding House",
                        "Weekend Leave", "Home - Perth", ld.substring(8, 10) + "/" + ld.substring(5, 7) + "/" + ld.substring(0, 4)),
                List.of(text("txt_boarder_name"), text("txt_boarder_house_label"), text("txt_boarder_year_label"),
                        text("txt_boarder_room_label"), text("txt_boarder_location_label"),
                        text("txt_nl_leave_type"), text("txt_nl_destination"), text("txt_nl_leave_date")));
    }

    @Test public void landingCardKeepsItsLeaveDateOnALocationUpdate() {
        startKiosk();
        tapBoarder(1004);
        waitForScreen("SisoLandingFragment");
        String date = text("txt_nl_leave_date");
        // A null payload is enough to fire the event. The card must keep the date it already
        // shows.
        General.EventHappened("loc_update", null); // as a move or a loc delta fires it
        assertEquals(date, text("txt_nl_leave_date"));
    }

    @Test public void goneGridAndLandingCardNoLongerListenForLocationUpdates() {
        startKiosk();
        tapBoarder(1004);
        waitForScreen("SisoLandingFragment");
        tap("btn_back");
        waitForScreen("standardKiosk");
        General.EventHappened("loc_update", null);
        // An empty log under the General tag is taken to mean that no listener of the closed
        // screens ran and failed.
        assertEquals(0, ShadowLog.getLogsForTag("General").size()); // no listener of a gone screen failed
    }

    @Test public void gridMadeAgainShowsEachBoarderOnce() {
        startKiosk();
        List<Integer> all = shown();
        FragmentManager fm = kiosk.get().getSupportFragmentManager();
        Fragment grid = fm.findFragmentById(R.id.right_frame);
        // commitNow makes the detach and the attach run at once. Rebuilding the view must not add
        // the boarders a second time.
        fm.beginTransaction().detach(grid).commitNow();
        fm.beginTransaction().attach(grid).commitNow();
        assertEquals(all, shown());
    }

    @Test public void gatedBoardersAreRefused() {
        // Positions in this list follow the school data's order, which puts Ben second and Alice
        // third.
        List<Boarder> boarders = startKiosk().getSchoolData().getBoarderList();
        boarders.get(1).setGat("1"); // Ben
        // The gate window runs from 2000 to 2999, so it covers the present.
        boarders.get(2).setGat("{\"startDate\":\"2000-01-01 00:00:00\",\"endDate\":\"2999-01-01 00:00:00\"}"); // Alice
        // message() clears the dialog on each pass, so the second boarder's refusal needs a dialog
        // of its own.
        for (int cid : new int[]{1002, 1001}) {
            tapBoarder(cid);
            assertEquals("Failed to identify Boarder. Please try again", message());
        }
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
    }
}
