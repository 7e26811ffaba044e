package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import com.orhanobut.hawk.Hawk;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The kiosk loads the school's data and shows its default screen; a failed load with nothing stored wipes and closes. */
public class LoadTest extends KioskTestBase {
    /** A contact the school has deleted is not listed. */
    @Test public void standardKioskGridListsTheSchoolsBoarders() {
        server.deleteContact(1005);
        startKiosk();
        assertEquals("standardKiosk", KioskActivity.CurrentScreen);
        GridView grid = view("grid_kiosk");
        List<Integer> cids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) cids.add(((Boarder) grid.getAdapter().getItem(i)).getCid());
        Collections.sort(cids);
        assertEquals(List.of(1001, 1002, 1003, 1004), cids);
    }

    @Test public void headlessSettingOpensTheHeadlessScreen() {
        server.changeConfig(c -> c.getAsJsonObject("reach").addProperty("headlessKiosk", "1"));
        startKiosk();
        assertEquals("headlessKiosk", KioskActivity.CurrentScreen);
    }

    /** A server error (401 for a token the server never issued) reaches onError; with no stored data the kiosk wipes and finishes. */
    @Test public void refusedLoadWithNothingStoredWipesAndFinishes() {
        Throwable[] crash = {null}; // rx hands a throwing onError to the thread's handler, which the test would not see
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        Hawk.put(Preferences.key_school_token, "not-a-token");
        Hawk.put(Preferences.key_school_baseurl, server.baseUrl());
        kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        waitFor(() -> kiosk.get().isFinishing());
        assertEquals(0, Hawk.count());
        assertEquals("dataLoading", KioskActivity.CurrentScreen);
        assertNull(crash[0]);
    }

    /** With no server address stored, the kiosk wipes, goes back to the splash screen and closes, without loading. */
    @Test public void noServerAddressGoesBackToSplash() {
        Hawk.put(Preferences.key_school_token, "a-token");
        kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        assertTrue(kiosk.get().isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Hawk.count());
        assertEquals("dataLoading", KioskActivity.CurrentScreen);
    }
}
