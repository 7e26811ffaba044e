package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import au.com.miritra.biopad.bp800.FP.FPController;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import com.orhanobut.hawk.Hawk;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The kiosk applies the server's deltas (DeltaCheck) to its data. */
public class SyncTest extends KioskTestBase {
    @Before public void fastPolls() throws Exception {
        setStatic(Sync.class, "pollPeriod", 300L);
        setStatic(Sync.class, "penaltyExponent", 0); // as at a fresh start: a slow reply in the test before raises it
    }

    /** What another kiosk sends to the school's server. */
    private void post(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("authToken=" + server.newToken());
        for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        HttpRequest r = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/" + endpoint))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        assertEquals(200, HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    private static List<Integer> templates() {
        return FPController.mUsers.stream().map(u -> u.contactID).sorted().collect(Collectors.toList());
    }

    /** A loc, two leave (an update and a new one) and a delete-contact delta, all from one reply. */
    @Test public void oneReplyMovesBoarderUpdatesAndAddsLeaveAndDropsDeletedTemplates() throws Exception {
        startKiosk();
        Sync.Stop(); // holds the poll so that the changes below come in one reply
        assertEquals(List.of(1001), templates());
        post("SISOToLeave", "p", "[{\"cid\":1004,\"reqID\":501,\"lid\":20}]", "n", "2030-01-01 08:00:00", "c", "");
        post("SaveLeave", "p", "{\"cid\":1003,\"t\":2,\"ld\":\"2030-01-02 10:00:00\",\"rd\":\"2030-01-02 12:00:00\",\"s\":2}", "c", "2");
        server.deleteContact(1001);
        Sync.Start();
        waitFor(() -> templates().isEmpty());
        assertEquals(20, (int) boarder(1004).getLid());
        assertEquals(501, (int) boarder(1004).getRid());
        List<LeaveReq> leave = kiosk.get().getSchoolData().getLeaveLocation();
        assertEquals(List.of("501", "502"), leave.stream().map(LeaveReq::getRequestID).collect(Collectors.toList()));
        assertEquals("2030-01-01 08:00:00", leave.get(0).getActualLeaveDate());
        assertEquals(1003, (int) leave.get(1).getContactID());
    }

    /** After a config delta reloads the config, later deltas still reach the data the kiosk shows. */
    @Test public void configDeltaReloadsTheConfig() throws Exception {
        startKiosk();
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("staffBoarderOverridePIN", "8888"));
        waitFor(() -> "8888".equals(kiosk.get().getSchoolData().getReachInfo().getStaffBoarderOverridePIN()));
        post("SetBoarderLocation", "cid", "1002", "locID", "3");
        waitFor(() -> boarder(1002).getLid() == 3);
    }

    /** A fingerprint enrolled at another kiosk: the contact delta reloads the templates from the server. */
    @Test public void enrolmentElsewhereReloadsTheFingerprints() throws Exception {
        startKiosk();
        post("SaveEnrolment", "cid", "1002", "td", "UkdTLUZQLVRFTVBMQVRFLTEwMDI=");
        waitFor(() -> kiosk.get().getSchoolData().getFingerPrintList().size() == 2 && templates().equals(List.of(1001, 1002)));
        assertEquals(2, (int) kiosk.get().getSchoolData().getFingerPrintList().get(1).getbioneID()); // the server's entry, not the delta's
    }

    /** A refused DeltaCheck (401) goes to onError, and polling goes on: the next good one applies the move. */
    @Test public void pollingGoesOnAfterAFailedDeltaCheck() throws Exception {
        startKiosk();
        String token = Hawk.get(Preferences.key_school_token);
        int refused = ShadowLog.getLogsForTag("Network").size();
        Hawk.put(Preferences.key_school_token, "revoked");
        waitFor(() -> ShadowLog.getLogsForTag("Network").size() > refused); // a check with it is refused, so none sent before is still out
        post("SetBoarderLocation", "cid", "1002", "locID", "3");
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(2, (int) boarder(1002).getLid());
        Hawk.put(Preferences.key_school_token, token);
        waitFor(() -> boarder(1002).getLid() == 3);
    }

    /** A kiosk started in quiet hours has no fingerprint reader open; enrolments elsewhere still reload its list, before and after the quiet hours end. */
    @Test public void enrolmentElsewhereReloadsTheListOfAKioskStartedInQuietHours() throws Exception {
        loggedIn();
        kiosk = Robolectric.buildActivity(KioskActivity.class, new Intent(RuntimeEnvironment.getApplication(), KioskActivity.class)
                .putExtra("stop_fingerprint", true)).setup(); // as the alarm at the start of the quiet hours starts it
        waitForScreen("standardKiosk");
        post("SaveEnrolment", "cid", "1002", "td", "UkdTLUZQLVRFTVBMQVRFLTEwMDI=");
        waitFor(() -> kiosk.get().getSchoolData().getFingerPrintList().size() == 2);
        KioskActivity.openFingerPrint = true; // as the kiosk that the alarm at their end starts sets it
        post("SaveEnrolment", "cid", "1003", "td", "UkdTLUZQLVRFTVBMQVRFLTEwMDM=");
        waitFor(() -> kiosk.get().getSchoolData().getFingerPrintList().size() == 3);
        assertFalse(ShadowToast.showedToast("FingerPrint Update error"));
    }

    /** A kiosk restarted through the splash screen (Reset, Settings' Save) takes the deltas over from the one it replaces. */
    @Test public void restartedKioskAppliesConfigAndLaterDeltas() throws Exception {
        startKiosk();
        Field pollTimer = Sync.class.getDeclaredField("pollTimer");
        pollTimer.setAccessible(true);
        Timer replacedKiosksTimer = (Timer) pollTimer.get(null); // polls on for the new kiosk; Sync.Stop no longer reaches it
        ActivityController<KioskActivity> old = kiosk.pause();
        kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        old.stop().destroy();
        waitForScreen("standardKiosk");
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("staffBoarderOverridePIN", "8888"));
        waitFor(() -> "8888".equals(kiosk.get().getSchoolData().getReachInfo().getStaffBoarderOverridePIN()));
        post("SetBoarderLocation", "cid", "1002", "locID", "3");
        waitFor(() -> boarder(1002).getLid() == 3);
        replacedKiosksTimer.cancel(); // as the app's end would; left running, it polls the next test's kiosk against this test's stopped server
    }
}
