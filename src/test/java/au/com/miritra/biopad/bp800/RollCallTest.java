package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import au.com.miritra.biopad.bp800.Events.General;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: a roll call started by staff or by the server's category, the boarders who scan in, and the attendance sent at its end. */
public class RollCallTest extends KioskTestBase {
    @Test public void staffStartRollCallNow() {
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("ar_30mn_layout", "btnStartNow");
        assertEquals("Schedule has been set", message());
        waitFor(() -> view("txtRCCLabel") != null);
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
        startKiosk();
        General.EventHappened("ScreenChangeRequested", "StaffMenu");
        waitForScreen("StaffMenu");
        tap("ar_30mn_layout", "btnStartNow");
        assertEquals("Schedule has been set", message());
        waitFor(() -> view("txtRCCLabel") != null);
        assertEquals("AUTO ROLLCALL -  - ENDING IN", text("txtRCCLabel"));
    }

    @Test public void categoryRollCallSendsWhoScanned() {
        LocalTime now = LocalTime.now();
        server.changeConfig(c -> {
            JsonObject rcc = c.getAsJsonArray("rcc").get(0).getAsJsonObject();
            rcc.addProperty("startTime", now.minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm")));
            rcc.addProperty("endTime", now.plusSeconds(12).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        });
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
}
