/*
 * Goes from the standard kiosk to the staff menu and confirms the dialog that the
 * boarder-identifier button opens. It then expects the fixture's single listed boarder, Alice, and
 * removes her finger from the list row. After going back, a finger scan must be refused with the
 * not-recognised message and leave the kiosk on its standard screen.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.ListView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Staff remove a boarder's fingerprint on this kiosk, and the kiosk then refuses that finger. */
public class BoarderIdentifierTest extends KioskTestBase {
    @Test public void removedFingerprintIsRefused() throws Exception {
        attachReader();
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("btn_boarder_identifier");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The confirmation dialog must be accepted before the identifier screen opens. The reset
        // stops later dialog look-ups from finding this one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        waitForScreen("BoarderIdentifierFragment");
        ListView boarders = view("lv_boarder_list");
        waitFor(() -> boarders.getAdapter() != null);
        assertEquals(1, boarders.getAdapter().getCount());
        assertEquals("Alice", ((Boarder) boarders.getAdapter().getItem(0)).getF());
        // Builds row 0 through the adapter and clicks its finger icon. That click alone must drop
        // the list to zero rows.
        boarders.getAdapter().getView(0, null, boarders).findViewById(R.id.iv_finger).performClick();
        assertEquals(0, boarders.getAdapter().getCount());
        kiosk.get().onBackPressed();
        waitForScreen("standardKiosk");
        finger(Base64.decode("UkdTLUZQLVRFTVBMQVRFLTEwMDE=", 0));
        assertEquals("Fingerprint not recognised. Please try again.", message());
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
    }
}
