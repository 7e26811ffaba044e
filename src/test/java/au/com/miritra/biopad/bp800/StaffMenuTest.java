/*
 * Covers the staff PIN gate and the screens reached only by a screen-change event. It also tests
 * the boarder-PIN checks made by `Security.RequestPIN`. Each PIN test sets the static
 * `Security.expectedContact` before calling `RequestPIN`, then opens the PIN screen with an event;
 * every accepted PIN adds the identified person to a list. Messages shown after each PIN are read
 * with `message()`, and a refusal leaves the kiosk on the PIN screen.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The staff PIN opens the staff menu; the staff screens nothing opens, and Security's boarder-PIN rules. */
public class StaffMenuTest extends KioskTestBase {
    @Test public void staffPinOpensStaffMenuAndWrongPinIsRefused() {
        startKiosk();
        tap("btn_menu");
        waitForScreen("pin");
        // A PIN no staff member has is refused, and the kiosk stays on the PIN screen.
        pin("1234");
        assertEquals("I'm sorry, but there aren't any STAFF that match this Pin", message());
        assertEquals("pin", KioskActivity.CurrentScreen);
        pin("9876");
        waitForScreen("StaffMenu");
        // The matched staff member is kept in a `Security` static for the actions that follow.
        assertEquals("Tom", Security.identifiedStaff.getF());
    }

    @Test public void unopenedStaffScreensShowAndWork() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "RegistrationMenuFragment");
        waitFor(() -> view("btn_staff_pin") != null);
        // The person selector is opened from the registration menu's staff-PIN button.
        tap("btn_staff_pin");
        waitForScreen("PersonSelectorFragment");
        ListView people = view("lv_people");
        assertEquals("Tom, Hughes", ((TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.txt_person_name)).getText().toString());
        General.EventHappened("ScreenChangeRequested", "ArcScheduleFragment");
        waitFor(() -> view("btnSave") != null);
        ((EditText) view("txt_StartTime")).setText("23:59");
        ((EditText) view("txt_EndTime")).setText("30");
        // Saving with start 23:59 and end "30" sets the roll-call schedule under the first
        // category's name and returns to the staff menu.
        tap("btnSave");
        waitForScreen("StaffMenu");
        assertEquals("Evening Roll Call", SchoolData.ARCSchedule.rcatID);
        // `ARCSchedule` is a static, so clearing it keeps a scheduled roll call from reaching
        // later tests.
        SchoolData.ARCSchedule = null;
    }

    /** A boarder PIN must be the expected boarder's own, or the override PIN, and not one removed on this kiosk. */
    @Test public void boarderPinRules() {
        SchoolData data = startKiosk().getSchoolData();
        Boarder alice = boarder(1001);
        List<Object> identified = new ArrayList<>();
        // `RequestPIN` checks PINs against this contact, so it must be set first.
        Security.expectedContact = alice;
        Security.RequestPIN(kiosk.get(), "BOARDER", "test", data.getReachInfo(), data.getStaffList(), data.getBoarderList(), (n, p) -> identified.add(p));
        General.EventHappened("ScreenChangeRequested", "pin");
        waitForScreen("pin");
        // 3333 is refused for not being boarder 1001's PIN.
        pin("3333");
        assertEquals("I'm sorry but the Pin you've entered does not match the BOARDER this action involves", message());
        // The override PIN is accepted and reports the expected boarder as identified.
        pin("7777");
        assertEquals("Boarder Override Pin Used", message());
        // Boarder 1001's own PIN is accepted here, before it is marked as removed.
        pin("1111");
        // After recording 1111 as a removed identifier for boarder 1001, the same PIN is refused.
        UtilsSchool.saveDeletedIdentifier(new DeletedIdentifier(1001, "1111", 2));
        pin("1111");
        assertEquals("THIS PIN IS REMOVED", message());
        // Two entries: one for the override and one for the boarder's own PIN; the removed PIN
        // added none.
        assertEquals(List.of(alice, alice), identified);
    }

    /** A refused attempt leaves no match behind: after the expected boarder's removed PIN, another boarder's PIN is refused. */
    @Test public void anotherBoardersPinAfterARemovedOneIsRefused() {
        SchoolData data = startKiosk().getSchoolData();
        List<Object> identified = new ArrayList<>();
        Security.expectedContact = boarder(1001);
        // The PIN is marked as removed before the request, so the first attempt below is refused.
        UtilsSchool.saveDeletedIdentifier(new DeletedIdentifier(1001, "1111", 2));
        Security.RequestPIN(kiosk.get(), "BOARDER", "test", data.getReachInfo(), data.getStaffList(), data.getBoarderList(), (n, p) -> identified.add(p));
        General.EventHappened("ScreenChangeRequested", "pin");
        waitForScreen("pin");
        pin("1111");
        assertEquals("THIS PIN IS REMOVED", message());
        pin("3333");
        assertEquals("I'm sorry but the Pin you've entered does not match the BOARDER this action involves", message());
        // Neither refused attempt reported anyone, so the removed PIN left no match that let the
        // later PIN through.
        assertEquals(List.of(), identified);
    }

    /** Each request's PIN is checked against its own data: after the staff menu, a reloaded config's override PIN is taken. */
    @Test public void laterRequestChecksAgainstItsOwnData() throws Exception {
        // Shortens `Sync`'s poll period through reflection so that the changed config is reloaded
        // within the test.
        setStatic(Sync.class, "pollPeriod", 300L);
        startKiosk();
        tap("btn_menu");
        waitForScreen("pin");
        pin("9876");
        waitForScreen("StaffMenu");
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("staffBoarderOverridePIN", "8888"));
        // The override PIN from the server must reach the kiosk's data before the new request is
        // made.
        waitFor(() -> "8888".equals(kiosk.get().getSchoolData().getReachInfo().getStaffBoarderOverridePIN()));
        SchoolData data = kiosk.get().getSchoolData();
        Security.expectedContact = boarder(1001);
        // This request passes the reloaded data, while the staff-menu request before it used the
        // old data.
        Security.RequestPIN(kiosk.get(), "BOARDER", "test", data.getReachInfo(), data.getStaffList(), data.getBoarderList(), (n, p) -> { });
        General.EventHappened("ScreenChangeRequested", "pin");
        waitForScreen("pin");
        // 8888 is accepted, so the check used this request's reach info rather than the data of
        // the earlier request.
        pin("8888");
        assertEquals("Boarder Override Pin Used", message());
    }
}
