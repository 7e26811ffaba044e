/*
 * Signs a boarder out on the next leave shown on their landing card. Each test runs in the Perth
 * time zone, because leave dates come in the school's time. takeNextLeave sets the selected
 * boarder, asks for the landing card and taps its next-leave row. The tests check that a signature
 * and staff PIN move the boarder and record a movement, that leave beyond the sign-in/out window
 * is refused, and that a failed update leaves the local location unchanged.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;

/** A boarder is signed out on their approved leave from the landing card. */
public class LeaveSignOutTest extends KioskTestBase {
    @Before public void inTheSchoolsTimeZone() {
        // This sets the JVM-wide default zone, and every later date calculation in the process
        // uses it.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Perth")); // leave dates come in the school's time
    }

    private void takeNextLeave(int cid) {
        // The landing card reads the selected boarder when it opens, so it must be set before the
        // screen change.
        SchoolData.sisoSelectedBoarder = boarder(cid);
        General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
        // The screen change happens on the looper, so the row only exists after idling.
        waitFor(() -> view("ll_nextleave") != null);
        tap("ll_nextleave");
    }

    @Test public void signatureAndStaffPinThenBoarderIsOnLeave() {
        // With leaveTo set to "1", the signature step comes before the PIN.
        server.changeConfig(c -> c.getAsJsonObject("sig").addProperty("leaveTo", "1"));
        startKiosk();
        takeNextLeave(1004); // Daniel, Weekend Leave in 2 hours
        waitFor(() -> view("canvas_sig") != null);
        tap("btn_done");
        // Both checks are needed: the screen name can change before the PIN keypad's views exist.
        waitFor(() -> "pin".equals(KioskActivity.CurrentScreen) && view("btn_ok") != null);
        pin("9876");
        // Waits until the server's record shows Daniel at the new location id.
        waitFor(() -> server.boarder(1004).get("lid").getAsInt() == 20);
        JsonArray moves = server.data().getAsJsonArray("movements");
        JsonObject move = moves.get(moves.size() - 1).getAsJsonObject();
        // rid and c are joined so that one comparison checks both fields of the latest movement.
        assertEquals("501 2001", move.get("rid").getAsString() + " " + move.get("c").getAsString());
    }

    @Test public void leaveMoreThanTheSisoWindowAheadIsRefused() {
        // The window is 1 hour, and Daniel's leave is 2 hours ahead, so it is refused.
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("sisoWindow", "1"));
        startKiosk();
        takeNextLeave(1004);
        assertEquals("Can't leave more than 1 hour before the ConfigLeave Date", message());
        // The refusal sends nothing to the server: Daniel stays at location 1.
        assertEquals(1, server.boarder(1004).get("lid").getAsInt());
    }

    @Test public void leaveTheServerNeverRecordedIsNotShown() {
        startKiosk();
        takeNextLeave(1004);
        waitFor(() -> "pin".equals(KioskActivity.CurrentScreen) && view("btn_ok") != null);
        // The server stops after the PIN screen is up, so only the update request fails.
        server.stop(); // the network goes down
        pin("9876");
        waitFor(() -> dialogText().equals("We can't Update Location ,Please Try again"));
        // After the failed update, the kiosk's own record keeps the old location.
        assertEquals(1, (int) boarder(1004).getLid());
    }
}
