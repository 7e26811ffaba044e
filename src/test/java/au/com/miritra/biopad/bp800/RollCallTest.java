package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A roll call started by staff or by the server's category, the boarders who scan in, and the attendance sent at its end. */
public class RollCallTest extends KioskTestBase {
    /** Starts a kiosk, presses the staff menu's Start Now and waits for the roll call's screen. */
    private void startRollCallNowFromStaffMenu() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("ar_30mn_layout", "btnStartNow");
        assertEquals("Schedule has been set", message());
        waitFor(() -> view("txtRCCLabel") != null);
    }

    @Test public void staffStartRollCallNow() {
        startRollCallNowFromStaffMenu();
        assertEquals("AUTO ROLLCALL - Evening Roll Call - ENDING IN", text("txtRCCLabel"));
        waitFor(() -> text("timeMins").equals("29"));
    }

    /** Sets the showing time picker to this time and presses its OK. */
    private static void pick(LocalTime time) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != picker);
    }

    @Test public void staffCustomRollCallRunsFromItsStartToItsEnd() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        LocalTime start = LocalTime.now();
        tap("customTimePicket");
        pick(start);
        pick(start.plusMinutes(30));
        assertEquals("Schedule has been set", message());
        waitFor(() -> view("txtRCCLabel") != null);
        waitFor(() -> (text("timeHours") + ":" + text("timeMins")).equals("00:29"));
    }

    @Test public void staffStartRollCallWithoutCategories() {
        server.changeConfig(c -> c.add("rcc", new JsonArray()));
        startRollCallNowFromStaffMenu();
        assertEquals("AUTO ROLLCALL -  - ENDING IN", text("txtRCCLabel"));
    }

    /** The server's roll-call category, opened a minute ago and ending this many seconds from now. */
    private static JsonObject openCategory(JsonObject config, int secondsLeft) {
        LocalTime now = LocalTime.now();
        JsonObject rcc = config.getAsJsonArray("rcc").get(0).getAsJsonObject();
        rcc.addProperty("startTime", now.minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm")));
        rcc.addProperty("endTime", now.plusSeconds(secondsLeft).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return rcc;
    }

    @Test public void categoryRollCallSendsWhoScanned() {
        server.changeConfig(c -> openCategory(c, 12));
        startKiosk();
        // Daniel has signed out on his leave by the time the roll call opens.
        boarder(1004).setRid(501);
        waitFor(() -> view("txtRCCLabel") != null);
        assertEquals("Evening Roll Call - ENDING IN", text("txtRCCLabel"));
        keys("A1B2C3D4");
        nfc(0xD6, 0xC3, 0xB2, 0xA1);
        waitFor(() -> server.data().getAsJsonArray("attendance").size() == 5);
        Map<Integer, String> got = new TreeMap<>();
        for (JsonElement e : server.data().getAsJsonArray("attendance")) {
            JsonObject a = e.getAsJsonObject();
            got.put(a.get("cid").getAsInt(), a.get("tag").getAsString() + ":" + a.get("s").getAsInt());
        }
        assertEquals(Map.of(1001, "1:1", 1002, "1:4", 1003, "1:1", 1004, "1:3", 1005, "1:4"), got);
        waitForScreen("standardKiosk");
    }

    @Test public void scannedBoarderShowsALocationThatOneOfHisFlagsOpens() {
        server.changeConfig(c -> c.getAsJsonArray("loc").get(0).getAsJsonObject().getAsJsonObject("r").getAsJsonArray("f").set(0, new JsonPrimitive("3")));
        startKiosk();
        boarder(1003).setFb("3,5");
        General.EventHappened("ScreenChangeRequested", "arc");
        waitForScreen("arc");
        keys("A1B2C3D6"); // Chloe, in the Boarding House
        ListView lv = view("lvScanned");
        assertEquals("Boarding House", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtBoarderLocationName)).getText().toString());
    }

    @Test public void onlyTheReopenedRollCallHearsAFinger() throws Exception {
        attachReader();
        startKiosk();
        // The finger is lifted as soon as the kiosk has it: the reader looks again half a second later.
        General.AddListener("BoarderScanned", (eventName, payload) -> System.clearProperty("biomini.finger"));
        for (int i = 0; i < 2; i++) {
            General.EventHappened("ScreenChangeRequested", "arc");
            waitForScreen("arc");
            finger(Base64.decode("UkdTLUZQLVRFTVBMQVRFLTEwMDE=", Base64.DEFAULT)); // Alice
            waitFor(() -> ((ListView) view("lvScanned")).getAdapter().getCount() == 1);
            General.EventHappened("ScreenChangeRequested", "defaultView");
            waitForScreen("standardKiosk");
        }
        assertFalse(ShadowToast.showedToast("Alice Nguyen Already marked as present"));
    }

    /** Codes live 300 s: the code shown 300 s in is still the one to show 590 s in. Then the screen goes. */
    @Test public void shownCodeFollowsServerTimeAndStopsWithTheScreen() {
        server.changeConfig(c -> c.getAsJsonObject("qr").addProperty("qrStdBioPad", "1"));
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "arc");
        waitForScreen("arc");
        ImageView qr = view("imgQrCode");
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertTrue(shown.sameAs(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        General.EventHappened("ScreenChangeRequested", "defaultView");
        waitForScreen("standardKiosk");
        Drawable last = qr.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertSame(last, qr.getDrawable());
    }

    /** Two categories open now that both list this kiosk: the first one opens, once. */
    @Test public void twoOpenCategoriesOpenTheFirst() {
        server.changeConfig(c -> {
            JsonObject late = openCategory(c, 30).deepCopy();
            late.addProperty("i", 2);
            late.addProperty("l", "Late Roll Call");
            c.getAsJsonArray("rcc").add(late);
        });
        startKiosk();
        waitFor(() -> view("txtRCCLabel") != null);
        assertEquals("Evening Roll Call - ENDING IN", text("txtRCCLabel"));
    }

    /** A roll call due while the kiosk is paused opens when it resumes, not behind whatever covers it. */
    @Test public void pausedKioskOpensDueRollCallOnResume() {
        startKiosk();
        kiosk.pause();
        ARCSchedule schedule = new ARCSchedule(); // as the staff menu's Start Now sets it
        schedule.rcatID = "Evening Roll Call";
        schedule.startTime = LocalTime.now().format(DateTimeFormatter.ofPattern("H:m"));
        schedule.endTime = "30";
        SchoolData.ARCSchedule = schedule;
        long until = System.currentTimeMillis() + 5500; // past the next 5-second poll
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
        kiosk.resume();
        waitFor(() -> view("txtRCCLabel") != null); // the poll's thread names the screen before it commits it
    }
}
