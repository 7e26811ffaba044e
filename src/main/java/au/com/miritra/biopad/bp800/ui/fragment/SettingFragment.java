/*
 * Lets a user edit a weekly schedule of seven day switches plus a start and end time, which are
 * stored through Hawk as booleans and HH:mm strings. Once the view is built, get_FP_Schedule fills
 * the switches and buttons from storage. The time buttons open a 24-hour picker that rewrites
 * startTime or endTime, and Save writes everything back and relaunches the app at
 * SplashScreenActivity. It also talks to the rest of the app over the General event bus: it reacts
 * to the back button once, hides menu items and requests kiosk screen changes. Leaving the
 * fragment through onDestroy relaunches the splash screen as well.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.SplashScreenActivity;

import com.orhanobut.hawk.Hawk;

import java.util.Objects;

public class SettingFragment extends Fragment {
    /**
     * Selected times as zero-padded 24-hour "HH:mm" strings. These defaults are replaced from
     * storage by get_FP_Schedule, which falls back to "00:00" for both.
     */
    private String startTime = "00:00";
    private String endTime = "08:00";
    ImageView setting;
    Switch mondaySwitch;
    Switch tuesdaySwitch;
    Switch wednesdaySwitch;
    Switch thursdaySwitch;
    Switch fridaySwitch;
    Switch saturdaySwitch;
    Switch sundaySwitch;
    Switch applauncherSwitch;
    Button startTimeButton;
    Button endTimeButton;
    Button saveSchedule;
    TextView disableAppLauncherText;
    private SchoolData schoolData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a KioskActivity: the cast throws ClassCastException otherwise, and
        // requireNonNull throws if the fragment is not attached. The school data is read later to
        // choose the kiosk screen.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mondaySwitch = view.findViewById(R.id.mondaySwitch);
        tuesdaySwitch = view.findViewById(R.id.tuesdaySwitch);
        wednesdaySwitch = view.findViewById(R.id.wednesdaySwitch);
        thursdaySwitch = view.findViewById(R.id.thursdaySwitch);
        fridaySwitch = view.findViewById(R.id.fridaySwitch);
        saturdaySwitch = view.findViewById(R.id.saturdaySwitch);
        sundaySwitch = view.findViewById(R.id.sundaySwitch);
        applauncherSwitch = view.findViewById(R.id.applauncherSwitch);
        startTimeButton = view.findViewById(R.id.startTime);
        endTimeButton = view.findViewById(R.id.endTime);
        saveSchedule = view.findViewById(R.id.saveSchedule);

        setting = view.findViewById(R.id.setting);

        disableAppLauncherText = view.findViewById(R.id.disableAppLauncherText);

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both time buttons share one picker method. The flag decides whether startTime or
                // endTime is updated and which label prefix is used.
                displayTimePickerDialog(startTimeButton,true);
            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayTimePickerDialog(endTimeButton,false);
            }
        });


        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device's system Settings screen on top of the kiosk, with request code
                // 0.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
            }
        });
        // btn_back clicked happened
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object sender) {
                // The listener is one-off, so the first back press hides the back item and asks
                // for the headless kiosk screen. A listener that has not fired yet is removed in
                // onDestroyView.
                General.EventHappened("hideMenuItem", "btn_back");
                General.EventHappened("ScreenChangeRequested", "headlessKiosk");
            }
        });

        // Users with a BOARDER PIN are not kept here: the settings item is hidden and a kiosk
        // screen is requested at once. Headless is chosen when either flag is "1". For example,
        // headlessKiosk "0" with headlessBiopad "1" gives headlessKiosk, and anything else gives
        // standardKiosk.
        if (Security.PINType != null && Security.PINType.equals("BOARDER"))
        {
            General.EventHappened("hideMenuItem", "btn_settings");
        if (schoolData.getReachInfo() != null && (schoolData.getReachInfo().getHeadlessKiosk().equals("1") || (schoolData.getReachInfo().getHeadlessBiopad() != null && schoolData.getReachInfo().getHeadlessBiopad().equals("1")))) {
            General.EventHappened("ScreenChangeRequested", "headlessKiosk");
        } else {
            General.EventHappened("ScreenChangeRequested", "standardKiosk");
        }
        }
        saveSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                save_FP_Schedule();
                // After saving, the splash screen is started in a new task. finishAffinity then
                // closes this activity and the ones beneath it in its task, so the app restarts
                // from the splash screen with the new schedule already in storage.
                Intent intent=new Intent(getActivity(),SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finishAffinity();

            }
        });

        // This must run after the findViewById calls above, since it writes into the switches and
        // time buttons.
        get_FP_Schedule();

    }

    private void updateApplauncherMessage() {
        if (applauncherSwitch.isChecked())
            disableAppLauncherText.setText("App launcher mode is Enabled");
        else
            disableAppLauncherText.setText("App launcher mode is Disabled");
    }

    @Override
    public void onDestroy() {
        // Any destruction of the fragment, not only a save, hides the settings item and starts the
        // splash screen as a home-category activity in a new task.
        General.EventHappened("hideMenuItem", "btn_settings");

        Intent mStartActivity =new Intent(getActivity(), SplashScreenActivity.class);
        mStartActivity.addCategory(Intent.CATEGORY_HOME);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(mStartActivity);

        super.onDestroy();

    }

    private void save_FP_Schedule(){
        // Each day is stored under its own boolean key. The times are stored as they were
        // formatted by the picker or loaded from storage.
        Hawk.put("key_monday", mondaySwitch.isChecked());
        Hawk.put("key_tuesday", tuesdaySwitch.isChecked());
        Hawk.put("key_wednesday", wednesdaySwitch.isChecked());
        Hawk.put("key_thursday", thursdaySwitch.isChecked());
        Hawk.put("key_friday", fridaySwitch.isChecked());
        Hawk.put("key_saturday", saturdaySwitch.isChecked());
        Hawk.put("key_sunday", sundaySwitch.isChecked());
        Hawk.put("key_start_time", startTime);
        Hawk.put("key_end_time", endTime);
    }
    private void get_FP_Schedule(){
        // Keys that were never saved read as false and "00:00", so a first run shows every day off
        // and both times at midnight.
        mondaySwitch.setChecked(Hawk.get("key_monday", false));
        tuesdaySwitch.setChecked(Hawk.get("key_tuesday", false));
        wednesdaySwitch.setChecked(Hawk.get("key_wednesday", false));
        thursdaySwitch.setChecked(Hawk.get("key_thursday", false));
        fridaySwitch.setChecked(Hawk.get("key_friday", false));
        saturdaySwitch.setChecked(Hawk.get("key_saturday", false));
        sundaySwitch.setChecked(Hawk.get("key_sunday", false));
        startTime = Hawk.get("key_start_time","00:00");
        endTime = Hawk.get("key_end_time","00:00");
        startTimeButton.setText("Start at " + startTime);
        endTimeButton.setText("End at " + endTime);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the back-button listener by event name so it cannot fire once the view is
        // gone, for example when the back button was never pressed.
        General.RemoveListener("btn_back_clicked");
        super.onDestroyView();
    }

    private void displayTimePickerDialog(final Button selectedButton, final boolean isStartTime) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (isStartTime) {
                    // Zero-padding keeps the HH:mm shape that the dialog parses back later. For
                    // example, hour 7 and minute 5 become "07:05" and the label "Start at 07:05".
                    selectedButton.setText("Start at " + String.format("%02d:%02d", hour, minute));
                    startTime = String.format("%02d:%02d", hour, minute);
                }
                else
                {
                    selectedButton.setText("End at " + String.format("%02d:%02d", hour, minute));
                    endTime = String.format("%02d:%02d", hour, minute);
                }
            }
        };
        // The picker opens at the stored time. The final true selects the 24-hour picker, which
        // matches the HH:mm strings.
        String[] time = (isStartTime ? startTime : endTime).split(":");
        // Splitting "07:05" yields "07" and "05", which are parsed to 7 and 5. A stored string
        // without a colon-separated numeric hour and minute would make this throw.
        TimePickerDialog timePicker = new TimePickerDialog(getActivity(), R.style.TimePickerTheme, listener, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
        timePicker.setIcon(R.drawable.reach_logo);
        timePicker.setTitle("Please select Your Time.");
        timePicker.show();
    }
}
