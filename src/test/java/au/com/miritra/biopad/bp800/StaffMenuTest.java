package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11 (staff PIN opens the staff menu), the staff screens nothing opens, and Security's boarder-PIN rules. */
public class StaffMenuTest extends KioskTestBase {
    /** Taps the views with these id names, in order. */
    static void tap(KioskTestBase t, String... ids) {
        for (String id : ids) t.view(id).performClick();
    }

    /** Clears the PIN screen's entry and types this PIN, then OK. */
    static void pin(KioskTestBase t, String digits) {
        t.view("btn_del").performLongClick();
        for (char c : digits.toCharArray()) tap(t, "btn_" + c);
        tap(t, "btn_ok");
    }

    /** The text of the latest message dialog, once one is shown. */
    static String message() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return String.valueOf(shadowOf(d).getMessage());
    }

    @Test public void staffPinOpensStaffMenuAndWrongPinIsRefused() {
        startKiosk();
        tap(this, "btn_menu");
        waitForScreen("pin");
        pin(this, "1234");
        assertEquals("I'm sorry, but there aren't any STAFF that match this Pin", message());
        assertEquals("pin", KioskActivity.CurrentScreen);
        pin(this, "9876");
        waitForScreen("StaffMenu");
        assertEquals("Tom", Security.identifiedStaff.getF());
    }

    @Test public void unopenedStaffScreensShowAndWork() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "RegistrationMenuFragment");
        waitFor(() -> view("btn_boarder_pin") != null);
        tap(this, "btn_boarder_pin");
        waitForScreen("PersonSelectorFragment");
        General.EventHappened("ScreenChangeRequested", "ArcScheduleFragment");
        waitFor(() -> view("btnSave") != null);
        ((EditText) view("txt_StartTime")).setText("23:59");
        ((EditText) view("txt_EndTime")).setText("30");
        tap(this, "btnSave");
        waitForScreen("StaffMenu");
        assertEquals("Evening Roll Call", SchoolData.ARCSchedule.rcatID);
        SchoolData.ARCSchedule = null;
    }

    /** A boarder PIN must be the expected boarder's own, or the override PIN, and not one removed on this kiosk. */
    @Test public void boarderPinRules() {
        SchoolData data = startKiosk().getSchoolData();
        Boarder alice = UtilsSchool.getBoarderByCID(data.getBoarderList(), 1001);
        List<Object> identified = new ArrayList<>();
        Security.expectedContact = alice;
        Security.RequestPIN(kiosk.get(), "BOARDER", "test", data.getReachInfo(), data.getStaffList(), data.getBoarderList(), (n, p) -> identified.add(p));
        General.EventHappened("ScreenChangeRequested", "pin");
        waitForScreen("pin");
        pin(this, "3333");
        assertEquals("I'm sorry but the Pin you've entered does not match the BOARDER this action involves", message());
        pin(this, "7777");
        assertEquals("Boarder Override Pin Used", message());
        pin(this, "1111");
        UtilsSchool.saveDeletedIdentifier(new DeletedIdentifier(1001, "1111", 2));
        pin(this, "1111");
        assertEquals("THIS PIN IS REMOVED", message());
        assertEquals(List.of(alice, alice), identified);
    }
}
