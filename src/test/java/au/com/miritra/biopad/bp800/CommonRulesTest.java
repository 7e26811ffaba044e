/*
 * Tests the shared helpers beneath the kiosk's screens. These are the Gson map readers, file
 * reads, colour parsing, date formatting, curfew windows, gated-leave windows, and matching
 * boarders by card encoding and by PIN. Some tests change the server fixture before startKiosk.
 * Others change the started kiosk's boarders, or static state such as
 * SchoolData.sisoSelectedBoarder and Security.expectedContact. The curfew test moves the JVM's
 * default time zone to set the local hour, and restoreZone puts the original zone back after each
 * test.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.Files;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.objects.Ident;
import au.com.miritra.biopad.bp800.objects.Loc;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The shared rules under the jobs: Common's readers, colours, dates and times, and the boarder look-ups by card and PIN. */
public class CommonRulesTest extends KioskTestBase {
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * localHour changes the JVM-wide default zone, so without this later tests would run in a
     * shifted zone.
     */
    @After public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the device clock's zone so that it is now hour:xx there. */
    private static void localHour(int hour) {
        // For example, if it is 03:xx UTC and hour is 12, the offset is +9, so local time is
        // 12:xx. For hours 9 to 12 the offset stays within ZoneOffset's ±18 range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    /** The standard kiosk's grid row of a boarder. */
    private View row(int cid) {
        GridView grid = view("grid_kiosk");
        // The loop has no bound and ends only when a row's tag equals the boxed cid, so the tag
        // must be an Integer.
        for (int i = 0; ; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (row.getTag().equals(cid)) return row;
        }
    }

    private void tap(int cid) {
        ((GridView) view("grid_kiosk")).performItemClick(row(cid), 0, 0);
    }

    private void addCard(int cid, String code) {
        // Type 1 is the same ident type the card tests use for hex card codes.
        Ident i = new Ident();
        i.setI(code);
        i.setT(1);
        boarder(cid).getIdent().add(i);
    }

    @Test public void mapReadersTakeGsonNumbersAndFallBackToDefaults() {
        LinkedTreeMap<?, ?> m = new Gson().fromJson("{\"cid\":1001,\"r\":501,\"rid\":\"7\",\"lid\":\"x\",\"td\":null}", LinkedTreeMap.class);
        // Worked values: numeric cid gives 1001, the string "7" gives 7, the unreadable "x" falls
        // back to 0, and a missing key falls back to -2.
        assertEquals(List.of(1001, 7, 0, -2), List.of(Common.getLinkedTreeMapInt(m, "cid", 0), Common.getLinkedTreeMapInt(m, "rid", -2),
                Common.getLinkedTreeMapInt(m, "lid", 0), Common.getLinkedTreeMapInt(m, "none", -2)));
        // The Gson number 501 reads back as "501", the JSON null takes the default " ", and the
        // string "x" is returned as it is.
        assertEquals(List.of("501", " ", "x"), List.of(Common.getLinkedTreeMapString(m, "r", ""), Common.getLinkedTreeMapString(m, "td", " "),
                Common.getLinkedTreeMapString(m, "lid", "")));
    }

    /** Reading a saved file leaves it closed: reads do not pile up open files. */
    @Test public void readFileClosesTheFileItRead() {
        Files.SaveFile(RuntimeEnvironment.getApplication(), "note.txt", "abc");
        // Counts this process's open descriptors in /proc/self/fd. Allowing up to 25 extra covers
        // unrelated files, while one leaked file per read (50) fails.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) assertEquals("abc", Files.ReadFile(RuntimeEnvironment.getApplication(), "note.txt"));
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }

    @Test public void gridPaintsColoursWithoutHashAndUnreadableOnesBlack() {
        server.changeConfig(c -> {
            c.getAsJsonArray("loc").get(0).getAsJsonObject().addProperty("c", "4CAF50");
            c.getAsJsonArray("loc").get(1).getAsJsonObject().addProperty("c", "greenish");
        });
        startKiosk();
        // "4CAF50" without a '#' is read as opaque 0xFF4CAF50, and the unparsable "greenish" gives
        // black. Rows 1001 and 1002 are expected to show the first and second location.
        assertEquals(0xFF4CAF50, ((ColorDrawable) row(1001).findViewById(R.id.viewLocColour).getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) row(1002).findViewById(R.id.viewLocColour).getBackground()).getColor());
    }

    @Test public void usDateFormatShowsLeaveMonthFirstWithDormAndGrade() {
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("dateFormat", "MM/DD/YYYY"));
        startKiosk();
        // With the MM/DD/YYYY setting, a leave on 2030-03-04 must show as 03/04/2030.
        kiosk.get().getSchoolData().getLeaveLocation().get(0).setLeaveDate("2030-03-04 09:30:00");
        tap(1004);
        waitForScreen("SisoLandingFragment");
        List<String> shown = new ArrayList<>();
        for (String id : new String[]{"txt_nl_leave_date", "txt_boarder_house_label", "txt_boarder_year_label"}) shown.add(text(id));
        assertEquals(List.of("03/04/2030", "Dorm: Jarrah", "Grade: Year 12"), shown);
    }

    @Test public void curfewEndingAtMidnightRunsToTheEndOfTheDay() {
        server.changeConfig(c -> {
            JsonObject library = c.getAsJsonArray("curfews").get(0).getAsJsonObject();
            for (String day : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
                library.addProperty(day + "Min", "11:00");
                // A window from 11:00 to 00:00 every day must be read as lasting until the end of
                // the day, so Library is offered at 12:xx and not at 09:xx.
                library.addProperty(day + "Max", "00:00");
            }
        });
        localHour(12);
        startKiosk();
        // The locations screen reads the selected boarder and the on-campus flag from these
        // statics, so they are set before places() opens it.
        SchoolData.sisoSelectedBoarder = boarder(1001);
        SchoolData.SISO_Locations_OnCampus = true;
        List<String> at12 = places(), at9;
        localHour(9);
        at9 = places();
        assertTrue(at12.toString(), at12.contains("Library"));
        assertFalse(at9.toString(), at9.contains("Library"));
    }

    private List<String> places() {
        // The screen is reopened on each call so its list is rebuilt under the current zone.
        General.EventHappened("ScreenChangeRequested", "siso_locations");
        waitForScreen("siso_locations");
        GridView grid = view("grid_locations");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((Loc) grid.getItemAtPosition(i)).getL());
        return names;
    }

    @Test public void gatedWindowThatHasEndedLetsTheBoarderThrough() {
        startKiosk();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24 * 3600_000L, now = System.currentTimeMillis();
        // The gated window ran from two days ago to one day ago. Tapping the boarder must still
        // reach the landing screen instead of being stopped.
        boarder(1004).setGat("{\"startDate\":\"" + f.format(new Date(now - 2 * day)) + "\",\"endDate\":\"" + f.format(new Date(now - day)) + "\"}");
        tap(1004);
        waitForScreen("SisoLandingFragment");
    }

    @Test public void nfcCardOnSeveralBoardersFallsThroughToAUniqueEncodingOrIsRefused() {
        startKiosk();
        // Hex a1b2c3d8 now matches two boarders, but its decimal form, 0xA1B2C3D8 = 2712847320,
        // matches only boarder 1005, so the scan moves that boarder to location 1.
        addCard(1001, "a1b2c3d8"); // Emma's card, now on two boarders
        addCard(1005, "2712847320"); // and Emma's card in decimal, on her alone
        nfc(0xD8, 0xC3, 0xB2, 0xA1);
        waitFor(() -> server.boarder(1005).get("lid").getAsInt() == 1);

        // Hex a1b2c3d7 now matches two boarders, and its reversed and decimal forms (2712847319)
        // match no single boarder, so the scan is refused.
        addCard(1003, "A1B2C3D7"); // Daniel's card, also on Chloe
        nfc(0xD7, 0xC3, 0xB2, 0xA1);
        waitFor(() -> dialogText().contains("MULTIPLE Boarders"));
    }

    @Test public void boarderPinPicksTheExpectedBoarderAmongSharedPins() {
        startKiosk();
        SchoolData d = kiosk.get().getSchoolData();
        boarder(1002).setPin("1111"); // Ben, listed before Alice, shares her PIN
        Security.expectedContact = boarder(1001);
        List<Object> identified = new ArrayList<>();
        // The callback records whoever each accepted entry identifies. Exactly two entries, both
        // boarder 1001, must result, so the shared PIN 1111 resolves to the expected contact and
        // not to the first boarder holding it.
        Security.RequestPIN(kiosk.get(), "BOARDER", "test", d.getReachInfo(), d.getStaffList(), d.getBoarderList(), (e, who) -> identified.add(who));
        General.EventHappened("ScreenChangeRequested", "pin");
        waitForScreen("pin");
        for (String pin : new String[]{"3333", "1111", "7777"}) {
            ((TextView) view("pinCode")).setText(pin);
            tap("btn_ok");
        }
        assertEquals(List.of(boarder(1001), boarder(1001)), identified);
    }
}
