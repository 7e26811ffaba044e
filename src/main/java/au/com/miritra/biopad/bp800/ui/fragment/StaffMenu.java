/*
 * Runs the kiosk's staff screen, which sets an automatic roll call schedule, starts PIN,
 * fingerprint or card enrolment for boarders or staff, and resets the device's stored login.
 * onCreateView adjusts the shared menu through General events, then initLayout binds the tiles and
 * buttons to the single onClick dispatcher, so initLayout must run before any click can arrive. A
 * period tile stores its minutes in scheduleperiod, which both start buttons require. Each of the
 * three scheduling paths ends by putting an ARCSchedule into the static SchoolData.ARCSchedule and
 * requesting the default view. The reset path reads the saved credentials, wipes the cache and
 * Hawk storage, logs in again and then relaunches the splash screen whatever the login outcome.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.PersonSelector;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.data.LoginResponse;
import au.com.miritra.biopad.bp800.objects.RollCallCategory;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;
import au.com.miritra.biopad.bp800.ui.view.CustomTimePickerDialog;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class StaffMenu extends Fragment implements View.OnClickListener {

    int rcatID = 0;
    /**
     * Enrolment tiles. Each one opens the person selector for either boarders or staff and then
     * moves to the matching enrolment screen.
     */
    RelativeLayout border_pin_layout,boarder_fingerprint_layout,boarder_card_layout,staff_pin_layout,staff_fingerprint_layout,staff_card_layout;
    TextView selectedTime;
    Spinner selectedRollCall;
    /**
     * Minutes of the chosen period tile as text, for example "45". It stays null until a tile is
     * clicked, and while it is null both start buttons do nothing.
     */
    String scheduleperiod=null;
    Button btnStartNow,btnStartLate,customTimePicket;
    Button resetButton;
    LinearLayout ar_30mn_layout,ar_45mn_layout,ar_60mn_layout,ar_90mn_layout,ar_120mn_layout,ar_180mn_layout;
    /**
     * Taken from the hosting KioskActivity in onCreateView. initLayout reads its roll call
     * categories to fill the spinner, so it must be set before initLayout runs.
     */
    private SchoolData schoolData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_automat_rollcall, container, false);
        // requireNonNull throws if the fragment is not attached, and the cast throws
        // ClassCastException if the host is not a KioskActivity.
        schoolData = ((KioskActivity)Objects.requireNonNull(getActivity())).getSchoolData();
        General.EventHappened("showMenuItem", "btn_exit_staff_menu");
        General.EventHappened("showMenuItem", "btn_card_check");
        General.EventHappened("hideMenuItem", "btn_back");
        General.EventHappened("hideMenuItem", "btn_settings");
        General.EventHappened("hideMenuItem", "btn_menu");
        // Registered as a one-off listener, so the first back click hides that item and returns to
        // the default view.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("hideMenuItem", "btn_back_clicked");
                General.EventHappened("ScreenChangeRequested", "defaultView");
            }
        });

        initLayout(layout);
        // Settings was hidden just above. It comes back here only when the current PIN type is
        // exactly "STAFF"; a null PINType leaves it hidden.
        if (Security.PINType != null && Security.PINType.equals("STAFF"))
            General.EventHappened("showMenuItem", "btn_settings");
        return layout;
    }

    @Override
    public void onDestroy() {
        // Shows settings and menu again whatever the PIN type was, undoing the hiding done in
        // onCreateView.
        General.EventHappened("showMenuItem", "btn_settings");
        General.EventHappened("showMenuItem", "btn_menu");
        super.onDestroy();
    }

    /**
     * Logs in with the given credentials. Every outcome (error, rejected token, success or empty
     * response) shows or skips a toast and then restarts the app at SplashScreenActivity after a
     * short delay, clearing the current task with finishAffinity.
     */
    private void backgroundAuth(String baseUrl, String username, String password  ){

        RetrofitClient.getInstance(getActivity(), baseUrl)
                .createBaseApi()
                .login(username, password,
                        new BaseSubscriber<LoginResponse>(getActivity()) {

                            @Override
                            public void onError(ExceptionHandle.ResponeThrowable e) {

                                // The toast is shown first, and the 300 ms delay lets it appear
                                // before the activities close.
                                Common.ShortToast(getActivity(), e.getMessage());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(getActivity(), SplashScreenActivity.class);
                                        startActivity(i);
                                        getActivity().finishAffinity();
                                        General.RemoveListener("displayShortToast");
                                    }
                                }, 300);
                            }


                            @Override
                            public void onNext(LoginResponse responseBody) {

                                // A null response or a null token is handled as a network error in
                                // the else branch below.
                                if (!(responseBody == null || responseBody.getTokenID() == null)) {

                                    // A token of "-1" marks a rejected login. The toast shows it
                                    // as "[code] error" from the response fields.
                                    if (responseBody.getTokenID().equals("-1")) { // Token -1
                                        Common.ShortToast(getActivity(),"["+responseBody.getCode()+"] "+ responseBody.getError());
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(getActivity(),SplashScreenActivity.class);
                                                startActivity(intent);
                                                getActivity().finishAffinity();
                                                General.RemoveListener("displayShortToast");
                                            }
                                        },200);
                                    }else {


                                        // Only this branch writes the credentials back. The reset
                                        // button runs Hawk.deleteAll before calling this method,
                                        // so on every other branch the stored login stays empty
                                        // when the splash screen starts.
                                        Hawk.put(Preferences.key_school_token, responseBody.getTokenID());
                                        Hawk.put(Preferences.key_loggin_user, responseBody);
                                        Hawk.put(Preferences.key_userName,username);
                                        Hawk.put(Preferences.key_password,password);
                                        Hawk.put(Preferences.key_school_baseurl,baseUrl);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(getActivity(),SplashScreenActivity.class);
                                                startActivity(intent);
                                                getActivity().finishAffinity();
                                                General.RemoveListener("displayShortToast");
                                            }
                                        },200);
                                    }

                                }else {

                                    Common.ShortToast(getActivity(),"Error Network");

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getActivity(),SplashScreenActivity.class);
                                            startActivity(intent);
                                            getActivity().finishAffinity();
                                            General.RemoveListener("displayShortToast");
                                        }
                                    },200);
                                }

                            }
                        });
    }

    private void initLayout(final View layout) {

        // Every view found here must exist in fragment_automat_rollcall, otherwise the
        // setOnClickListener calls below throw NullPointerException.
        selectedTime = layout.findViewById(R.id.selectedTime);
        selectedRollCall = layout.findViewById(R.id.selectedRollCall);

        ar_30mn_layout = layout.findViewById(R.id.ar_30mn_layout);
        ar_45mn_layout = layout.findViewById(R.id.ar_45mn_layout);
        ar_60mn_layout = layout.findViewById(R.id.ar_60mn_layout);
        ar_90mn_layout = layout.findViewById(R.id.ar_90mn_layout);
        ar_120mn_layout = layout.findViewById(R.id.ar_120mn_layout);
        ar_180mn_layout = layout.findViewById(R.id.ar_180mn_layout);

        customTimePicket = layout.findViewById(R.id.customTimePicket);
        btnStartNow = layout.findViewById(R.id.btnStartNow);
        btnStartLate = layout.findViewById(R.id.btnStartLate);
        resetButton = layout.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credentials are read before the wipe because Hawk.deleteAll below would
                // erase them. Reordering these steps would log in with null values.
                String userName =   Hawk.get(Preferences.key_userName);
                String password =   Hawk.get(Preferences.key_password);
                String baseUrl  =   Hawk.get(Preferences.key_school_baseurl);

                deleteCache();
                Hawk.deleteAll();
                backgroundAuth(baseUrl,userName,password);

            }
        });

        ar_30mn_layout.setOnClickListener(this);
        ar_45mn_layout.setOnClickListener(this);
        ar_60mn_layout.setOnClickListener(this);
        ar_90mn_layout.setOnClickListener(this);
        ar_120mn_layout.setOnClickListener(this);
        ar_180mn_layout.setOnClickListener(this);

        customTimePicket.setOnClickListener(this);
        btnStartNow.setOnClickListener(this);
        btnStartLate.setOnClickListener(this);


        border_pin_layout = layout.findViewById(R.id.border_pin_layout);
        boarder_fingerprint_layout = layout.findViewById(R.id.boarder_fingerprint_layout);
        boarder_card_layout = layout.findViewById(R.id.boarder_card_layout);
        staff_pin_layout = layout.findViewById(R.id.staff_pin_layout);
        staff_fingerprint_layout = layout.findViewById(R.id.staff_fingerprint_layout);
        staff_card_layout = layout.findViewById(R.id.staff_card_layout);

        border_pin_layout.setOnClickListener(this);
        boarder_fingerprint_layout.setOnClickListener(this);
        boarder_card_layout.setOnClickListener(this);
        staff_pin_layout.setOnClickListener(this);
        staff_fingerprint_layout.setOnClickListener(this);
        staff_card_layout.setOnClickListener(this);

        // The spinner shows category labels in the order getRollCallCategories returns them. The
        // selected label later becomes the schedule's rcatID.
        ArrayList<String> rccItems = new ArrayList<>();
        for (RollCallCategory rcc : schoolData.getRollCallCategories()) {
            rccItems.add(rcc.getLabel());
        }
        ArrayAdapter<String> rccAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner_item, rccItems);
        rccAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        selectedRollCall.setAdapter(rccAdapter);


    }

    /**
     * Removes the app cache directory, including the directory itself. Any exception, such as an
     * unattached fragment, is only printed.
     */
    public void deleteCache() {
        try {
            File dir = Objects.requireNonNull(getActivity()).getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because a directory can only be deleted once it is empty. It returns
     * false for null, for a path that is neither a file nor a directory, or when any delete fails.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    // The first child that fails stops the walk, so later siblings and the parent
                    // are left in place.
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Single handler for every tile and button wired in initLayout, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each period case marks its own tile as selected, clears the other five and records
            // its minutes. Clicking 45 then 90 leaves only the 90 tile selected, with
            // scheduleperiod set to "90".
            case R.id.ar_30mn_layout:
                handleClickArLayout(ar_30mn_layout,
                        Arrays.asList(ar_45mn_layout,ar_60mn_layout,ar_90mn_layout,ar_120mn_layout,ar_180mn_layout));
                scheduleperiod = "30";
                break;
            case R.id.ar_45mn_layout:
                handleClickArLayout(ar_45mn_layout,
                        Arrays.asList(ar_30mn_layout,ar_60mn_layout,ar_90mn_layout,ar_120mn_layout,ar_180mn_layout));
                scheduleperiod = "45";
                break;
            case R.id.ar_60mn_layout:
                handleClickArLayout(ar_60mn_layout,
                        Arrays.asList(ar_45mn_layout,ar_30mn_layout,ar_90mn_layout,ar_120mn_layout,ar_180mn_layout));
                scheduleperiod = "60";
                break;
            case R.id.ar_90mn_layout:
                handleClickArLayout(ar_90mn_layout,
                        Arrays.asList(ar_45mn_layout,ar_60mn_layout,ar_30mn_layout,ar_120mn_layout,ar_180mn_layout));
                scheduleperiod = "90";
                break;
            case R.id.ar_120mn_layout:
                handleClickArLayout(ar_120mn_layout,
                        Arrays.asList(ar_45mn_layout,ar_60mn_layout,ar_90mn_layout,ar_30mn_layout,ar_180mn_layout));
                scheduleperiod = "120";
                break;
            case R.id.ar_180mn_layout:
                handleClickArLayout(ar_180mn_layout,
                        Arrays.asList(ar_45mn_layout,ar_60mn_layout,ar_90mn_layout,ar_120mn_layout,ar_30mn_layout));
                scheduleperiod = "180";
                break;
            // The callback runs once a person has been chosen, and
            // PersonSelector.contactIDSelected then holds that person's id for the enrolment
            // screen to use.
            case R.id.boarder_fingerprint_layout:
                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetFingerprintFragment");
                    }
                });
                break;
            case R.id.border_pin_layout:
                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetPinFragment");
                    }
                });
                break;
            case R.id.boarder_card_layout:
                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "securitySetCardFragment");
                    }
                });
                break;
            case R.id.staff_pin_layout:
                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetPinFragment");
                    }
                });
                break;
            case R.id.staff_fingerprint_layout:
                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetFingerprintFragment");
                    }
                });
                break;
            case R.id.staff_card_layout:
                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "securitySetCardFragment");
                    }
                });
                break;
            // Passing null starts the two-step custom flow, in which both the start time and the
            // end time are picked.
            case R.id.customTimePicket:
                displayTimePickerDialog(null);
                break;
            case R.id.btnStartNow:
                if (scheduleperiod !=null){
                    // v is the clicked button itself, so the green background marks it as used
                    // before the schedule is stored.
                    v.findViewById(R.id.btnStartNow).setBackgroundResource(R.drawable.setting_button_green);
                    startNowSchedule(scheduleperiod);
                }
                break;
            case R.id.btnStartLate:
                if (scheduleperiod !=null){
                    // Opens the start time picker with the chosen period, so the end of the
                    // schedule comes from the tile rather than from a second picker.
                    v.findViewById(R.id.btnStartLate).setBackgroundResource(R.drawable.setting_button_green);
                    displayTimePickerDialog(scheduleperiod);
                }
                break;

        }
    }

    /**
     * Makes the period tiles act like a radio group by using the views' selected state.
     */
    private void handleClickArLayout(LinearLayout selected, List<LinearLayout> notSelect) {

        selected.setSelected(true);

        for (LinearLayout l : notSelect){
            l.setSelected(false);
        }
    }

    /**
     * Schedules from the current clock time. The time has no zero padding, so 9:05 is stored as
     * "9:5".
     */
    private void startNowSchedule( String selectedPeriod){
        Calendar cal = Calendar.getInstance();

        ARCSchedule autorollcallSchedule = new ARCSchedule();
        // rcatID receives the label text of the chosen spinner item. The spinner is filled from
        // getRollCallCategories, so with no categories nothing is selected and rcatID is empty.
        autorollcallSchedule.rcatID = Objects.toString(selectedRollCall.getSelectedItem(), "");
        autorollcallSchedule.startTime = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);

        // endTime holds the period in minutes, not a clock time, for example "60".
        autorollcallSchedule.endTime = selectedPeriod;
        // A static field, so the schedule outlives this fragment. Any later scheduling path
        // replaces it.
        SchoolData.ARCSchedule = autorollcallSchedule;
        Common.customDialog(getActivity(), null,"Schedule has been set");

        General.EventHappened("ScreenChangeRequested", "defaultView");

    }

    /**
     * Second step of the custom flow. endTime stores the period from the start to the chosen end
     * in minutes, like the other two paths, e.g. 14:00 to 14:45 gives "45"; an end before the start
     * is on the next day. The picker opens at 0:00 in 24-hour mode.
     */
    private void displayPeriodeTimePicker(final int startHour , final int startminute){

        TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {

                // Adding a full day before the modulo keeps the result in 0 to 1439 when the end
                // wraps past midnight. A start of 23:30 and an end of 0:15 gives (15 - 1410 +
                // 1440) % 1440 = 45, and picking the start time again gives 0.
                int endTime  = (hourOfDay*60+minuteOfHour - (startHour*60+startminute) + 24*60) % (24*60);

                ARCSchedule autorollcallSchedule = new ARCSchedule();
                autorollcallSchedule.rcatID = Objects.toString(selectedRollCall.getSelectedItem(), "");
                // Uses the start picked in the first dialog without zero padding, so 8:00 is
                // stored as "8:0".
                autorollcallSchedule.startTime = startHour + ":" + startminute;

                autorollcallSchedule.endTime = endTime+"";
                SchoolData.ARCSchedule = autorollcallSchedule;
                Common.customDialog(getActivity(), null,"Schedule has been set");

                General.EventHappened("ScreenChangeRequested", "defaultView");

            }
        };
        CustomTimePickerDialog endTimePicker = new CustomTimePickerDialog((getActivity()),
                endTimeListener, 0, 0, true);
        endTimePicker.setIcon(R.drawable.reach_logo);
        endTimePicker.show();

    }
    /**
     * Shows a 24-hour start time picker that opens at the current time. A null selectedPeriod
     * chains to the end time picker, while any other value finishes the schedule straight away
     * with that period.
     */
    private void displayTimePickerDialog(final String selectedPeriod){

        TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The custom flow stores nothing at this point. The schedule is only built once
                // the second picker reports an end time.
                if (selectedPeriod ==null) {// startTime set

                    displayPeriodeTimePicker(hourOfDay,minute);

                } else {
                    ARCSchedule autorollcallSchedule = new ARCSchedule();
                    autorollcallSchedule.rcatID = Objects.toString(selectedRollCall.getSelectedItem(), "");
                    autorollcallSchedule.startTime = hourOfDay + ":" + minute;

                    autorollcallSchedule.endTime = selectedPeriod;
                    SchoolData.ARCSchedule = autorollcallSchedule;
                    Common.customDialog(getActivity(), null,"Schedule has been set");

                    General.EventHappened("ScreenChangeRequested", "defaultView");
                }

            }
        };

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog startTimePicker = new TimePickerDialog(getActivity(), R.style.TimePickerTheme, startTimeListener, hour, minute, true);
        // Cancelling returns the start-later button to grey, undoing the green set in onClick.
        // This also runs when the dialog was opened from the custom time tile.
        startTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btnStartLate.setBackgroundResource(R.drawable.setting_button_grey);
            }
        });
        startTimePicker.setIcon(R.drawable.reach_logo);
        startTimePicker.setTitle("Please select Your Time.");
        startTimePicker.show();
    }
}
