/*
 * Sets fingerprint quiet hours on the Setting screen and checks what they do. Saving stores the
 * start time, end time and day flags in Hawk, then restarts through the splash screen. A kiosk
 * started inside the window has fingerprint off. Weekly alarms fire `StopFingerPrintReceiver` at
 * the start time and `StartFingerPrintReceiver` at the end time on each checked day. The default
 * time zone is moved so that local time is 12:xx, which puts 11:00-14:00 around the present
 * moment.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import au.com.miritra.biopad.bp800.Interfaces.StartFingerPrintReceiver;
import au.com.miritra.biopad.bp800.Interfaces.StopFingerPrintReceiver;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import com.orhanobut.hawk.Hawk;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Fingerprint quiet hours set on the Setting screen, and the weekly alarms that turn it off and on. */
public class SettingsTest extends KioskTestBase {
    /**
     * Indexed by `Calendar.DAY_OF_WEEK` minus one, since Sunday is 1 and Saturday is 7.
     */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * `other` is three days after today: with today 6 (Friday), (6+2)%7+1 = 2 (Monday).
     */
    private int today, other;

    /** A zone where it is now 12:xx, so a 11:00-14:00 window holds now whatever the real time. */
    @Before public void atNoon() {
        // The offset is 12 minus the UTC hour, for example UTC 20:xx gives -8. It ranges from -11
        // to +12, which is within `ZoneOffset`'s limits.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Read after the zone change, so it is the weekday at that local noon.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        other = (today + 2) % 7 + 1;
    }

    @After public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the picker by tapping the button, sets the given hour with minute 0 and presses OK.
     */
    private void pickTime(String button, int hour) {
        tap(button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Each alarm as "receiver day HH:mm", marked when it is not a weekly alarm still to come. */
    private List<String> alarms() {
        List<String> got = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.getTriggerAtMs());
            // Weekly means an interval of 7 × 24 × 3600000 ms; an alarm that fails this, or is
            // already past, gets the "(not ahead)" mark that the expected list never has.
            boolean weeklyAhead = a.getIntervalMs() == 7 * 24 * 3600_000L && a.getTriggerAtMs() > System.currentTimeMillis();
            // The receiver name comes from the intent saved in the alarm's `PendingIntent`.
            got.add(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName() + " " + at.get(Calendar.DAY_OF_WEEK)
                    + String.format(" %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)) + (weeklyAhead ? "" : " (not ahead)"));
        }
        // Sorting makes the comparison independent of the order in which alarms were scheduled.
        Collections.sort(got);
        return got;
    }

    @Test public void savedQuietHoursTurnFingerprintOffAndSetWeeklyAlarms() {
        startKiosk();
        tap("btn_settings");
        waitForScreen("Setting");
        ((Switch) view(DAYS[today - 1] + "Switch")).setChecked(true);
        ((Switch) view(DAYS[other - 1] + "Switch")).setChecked(true);
        pickTime("startTime", 11);
        pickTime("endTime", 14);
        tap("saveSchedule");
        // `DAYS[today % 7]` is the day after today, for example Saturday (7) gives index 0,
        // Sunday. It is unchecked and is stored as false.
        assertEquals(List.of("11:00", "14:00", true, true, false), List.of(Hawk.<Object>get("key_start_time"), Hawk.<Object>get("key_end_time"),
                Hawk.<Object>get("key_" + DAYS[today - 1]), Hawk.<Object>get("key_" + DAYS[other - 1]), Hawk.<Object>get("key_" + DAYS[today % 7])));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The kiosk is destroyed and started again so that the new start reads the saved schedule
        // and sets the alarms.
        kiosk.pause().stop().destroy();
        startKiosk();
        // Now is 12:xx on a checked day, inside 11:00-14:00, so fingerprint stays off.
        assertFalse(KioskActivity.openFingerPrint);
        String start = ".Interfaces.StartFingerPrintReceiver ", stop = ".Interfaces.StopFingerPrintReceiver ";
        // One start alarm at 14:00 and one stop alarm at 11:00 for each of the two checked days.
        assertEquals(Stream.of(start + today + " 14:00", start + other + " 14:00", stop + today + " 11:00", stop + other + " 11:00")
                .sorted().collect(Collectors.toList()), alarms());
    }

    @Test public void alarmReceiversStartKioskWithFingerprintOnOrOff() {
        Hawk.put("key_" + DAYS[today - 1], true);
        Hawk.put("key_start_time", "11:00");
        Hawk.put("key_end_time", "14:00");
        // The receiver only reads the Hawk schedule; the empty intent carries nothing.
        new StartFingerPrintReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KioskActivity.class.getName(), started.getComponent().getClassName());
        loggedIn();
        // The kiosk is built from the intent that the receiver started, so whatever that intent
        // carries reaches it.
        kiosk = Robolectric.buildActivity(KioskActivity.class, started).setup();
        waitForScreen("standardKiosk");
        // The start receiver turns fingerprint on even though now lies inside the window.
        assertTrue(KioskActivity.openFingerPrint);
        kiosk.pause().stop().destroy();

        Hawk.put("key_" + DAYS[today - 1], false);
        // With today unchecked, the kiosk started by the stop receiver has fingerprint off.
        new StopFingerPrintReceiver().onReceive(app, new Intent());
        kiosk = Robolectric.buildActivity(KioskActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitForScreen("standardKiosk");
        assertFalse(KioskActivity.openFingerPrint);
    }
}
