/*
 * Runs the kiosk screen: it loads the school payload, shows one fragment at a time in the right
 * frame, and turns card, NFC, keyboard and fingerprint input into a boarder lookup. A found
 * boarder is either moved to this kiosk's location through leave and location requests, or shown
 * on the SisoLandingFragment screen. Screens change mostly through the ScreenChangeRequested
 * event, whose listener calls setRightFrame, and the static CurrentScreen decides which input is
 * acted on. A daily time window and weekly alarms switch fingerprint scanning through the static
 * openFingerPrint flag, and a timer polls roll-call categories to open the "arc" screen.
 */
package au.com.miritra.biopad.bp800.ui.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.BO.CardScanData;
import au.com.miritra.biopad.bp800.BioPadApplication;
import au.com.miritra.biopad.bp800.Card.CardController4;
import au.com.miritra.biopad.bp800.Card.GenericCardController1;
import au.com.miritra.biopad.bp800.Classes.Hardware;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Events.MenuEvent;
import au.com.miritra.biopad.bp800.FP.BioneEnrolment;
import au.com.miritra.biopad.bp800.FP.FP3Controller;
import au.com.miritra.biopad.bp800.FP.FPController;
import au.com.miritra.biopad.bp800.FP.FPMessage;
import au.com.miritra.biopad.bp800.FP.FPMessageType;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import au.com.miritra.biopad.bp800.FP.USBFPController;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.Interfaces.MenuSelectedEvent;
import au.com.miritra.biopad.bp800.Interfaces.StartFingerPrintReceiver;
import au.com.miritra.biopad.bp800.Interfaces.StopFingerPrintReceiver;
import au.com.miritra.biopad.bp800.Interfaces.TaskCompleted;
import au.com.miritra.biopad.bp800.Interfaces.UpdateFingerPrintInterface;
import au.com.miritra.biopad.bp800.Interfaces.WebRequest;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.IdentityPayload;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.Sync;
import au.com.miritra.biopad.bp800.Util.TTS;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Fingerprint;
import au.com.miritra.biopad.bp800.objects.KioskResponse;
import au.com.miritra.biopad.bp800.objects.LeaveLoc;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.RollCallCategory;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.fragment.ArcFragment;
import au.com.miritra.biopad.bp800.ui.fragment.ArcScheduleFragment;
import au.com.miritra.biopad.bp800.ui.fragment.BoarderIdentifierFragment;
import au.com.miritra.biopad.bp800.ui.fragment.CardCheckFragment;
import au.com.miritra.biopad.bp800.ui.fragment.DataLoadingFragment;
import au.com.miritra.biopad.bp800.ui.fragment.HeadlessKioskFragment;
import au.com.miritra.biopad.bp800.ui.fragment.MainNavigationFragment;
import au.com.miritra.biopad.bp800.ui.fragment.PersonSelectorFragment;
import au.com.miritra.biopad.bp800.ui.fragment.PinFragment;
import au.com.miritra.biopad.bp800.ui.fragment.RegistrationMenuFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SecuritySetFingerprintFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SecuritySetPinFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SettingFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SignatureFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SisoLandingFragment;
import au.com.miritra.biopad.bp800.ui.fragment.SisoLocationSelectorFragment;
import au.com.miritra.biopad.bp800.ui.fragment.StaffMenu;
import au.com.miritra.biopad.bp800.ui.fragment.StandardKioskFragment;
import au.com.miritra.biopad.bp800.ui.fragment.securitySetCardFragment;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KioskActivity extends FragmentActivity implements FPController.MessageListener {
    private static final String TAG = KioskActivity.class.getSimpleName();
    /**
     * Name of the screen now in the right frame, set by setRightFrame before its fragment
     * transaction. The scan handlers here act only when it is "standardKiosk" or "headlessKiosk",
     * and the key, fingerprint and back handlers branch on it; being static, it needs no instance
     * to be read.
     */
    public static String CurrentScreen = "";
    /**
     * Set by the roll-call poll when it opens "arc" from a matching category. While it is true,
     * the poll's second check, which opens "arc" from an already stored schedule, is skipped.
     * Nothing in this class sets it back to false.
     */
    public static Boolean isStartedUrc = false;
    /**
     * Whether fingerprint scanning is allowed right now. The daily window and the intent extras in
     * onCreate set it; while it is false, startFingerPrint and stopFingerPrint do nothing and
     * initFPController creates no controller. Static, so every kiosk instance shares one value.
     */
    public static boolean openFingerPrint = true;
    public static boolean isAppLauncher = false;
    FrameLayout leftFrame;
    private NfcAdapter nfcAdapter;
    /**
     * Foreground-dispatch target: with FLAG_ACTIVITY_SINGLE_TOP a scanned tag comes back to this
     * running instance through onNewIntent instead of starting a new activity.
     */
    private PendingIntent mPendingIntent;
    private SchoolData schoolData;
    private PowerManager.WakeLock wakeLock;
    /**
     * True only between onResume and onPause; the scanner 1 detection listener ignores prints
     * while it is false.
     */
    private boolean processingFingerprints = false;
    /**
     * Set once the downloaded templates have been handed to the scanner. InitKiosk skips loading
     * while it is true, whereas getFreshFingerPrintList reloads without checking it.
     */
    private boolean enrolledFingerprints = false;
    /**
     * Base URL read from preferences. It can be null when no school is set up, and the first
     * payload callback in onCreate treats that case separately.
     */
    private String baseURl;
    /**
     * Roll-call poll timer, created in scheduleARCEvent and cancelled and cleared either by the
     * poll itself or by onPause.
     */
    private Timer timer;
    private Timer timerReboot;
    private String defaultView = "";
    private ArrayList<RollCallCategory> rollCallCategories;
    private long startTime = 0;
    private AlarmManager manager;
    private PendingIntent startFingerPrintIntent;
    private PendingIntent stopFingerPrintIntent;
    public FPController fp4Controller;
    /**
     * Created with the activity, which Android builds on the main thread, so runnableCode runs on
     * the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Characters typed since the last Enter, built up by dispatchKeyEvent and cleared after each
     * Enter.
     */
    private String rfidCode = "";
    /**
     * Taps counted by onTouchEvent inside the current three-second window that starts at
     * startMillis.
     */
    private int count = 0;
    private long startMillis = 0;
    /**
     * 30 × 60000 = 1,800,000 ms, so fingerprint listening is restarted every half hour while the
     * activity is resumed.
     */
    private int rebootPeriod = 30 * 60000;
    /**
     * Restarts the scanner 4 reader. onResume posts it at once, it reposts itself after each
     * period, and onPause's closeFingerPrint removes it. startFingerPrint waits one second before
     * listening again, so there is a short gap after each stop.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            Log.e("TAG", "REBOOT");
            if (openFingerPrint) {
                stopFingerPrint();
            }
            startFingerPrint();
            // Repeat this same runnable after the reboot period
            handler.postDelayed(this, rebootPeriod);
        }
    };

    public FPController getFp4Controller() {
        return fp4Controller;
    }

    /**
     * Decides openFingerPrint for the present moment from the stored schedule: scanning is turned
     * off only when now lies strictly between today's start and end times and today's weekday flag
     * is set. Times are "HH:mm" strings, defaulting to 00:00 and 08:00. Example: at 07:30 on a
     * Monday with key_monday true the result is false; at 09:00 it is true. Both bounds are
     * today's times, so a start later than the end, a window across midnight, never matches.
     */
    private void setupFingerPrintSchedule() {
        //Get start time and end time from preferences
        boolean disableFP = false;
        Calendar timeToday = Calendar.getInstance();
        String startTime = Hawk.get("key_start_time", "00:00");
        String endTime = Hawk.get("key_end_time", "08:00");
        String[] scheduleStartTimeArray = startTime.split(":");
        String[] scheduleEndTimeArray = endTime.split(":");

        //Get start and end time
        Calendar scheduleStartTime = Calendar.getInstance();
        // Only hours and minutes are set; seconds and milliseconds stay those of the current
        // moment, as in timeToday, so the comparison is to the second.
        scheduleStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(scheduleStartTimeArray[0]));
        scheduleStartTime.set(Calendar.MINUTE, Integer.parseInt(scheduleStartTimeArray[1]));
        Calendar scheduleEndTime = Calendar.getInstance();
        scheduleEndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(scheduleEndTimeArray[0]));
        scheduleEndTime.set(Calendar.MINUTE, Integer.parseInt(scheduleEndTimeArray[1]));

        BioPadApplication.setActivityContext(this);
        //Check if current time is within the schedule period
        if (timeToday.after(scheduleStartTime) && timeToday.before(scheduleEndTime)) {
            switch (timeToday.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SATURDAY:
                    disableFP = Hawk.get("key_saturday", false) ? true : false;
                    break;
                case Calendar.SUNDAY:
                    disableFP = Hawk.get("key_sunday", false) ? true : false;
                    break;
                case Calendar.MONDAY:
                    disableFP = Hawk.get("key_monday", false) ? true : false;
                    break;
                case Calendar.TUESDAY:
                    disableFP = Hawk.get("key_tuesday", false) ? true : false;
                    break;
                case Calendar.WEDNESDAY:
                    disableFP = Hawk.get("key_wednesday", false) ? true : false;
                    break;
                case Calendar.THURSDAY:
                    disableFP = Hawk.get("key_thursday", false) ? true : false;
                    break;
                case Calendar.FRIDAY:
                    disableFP = Hawk.get("key_friday", false) ? true : false;
                    break;
            }
        }
        openFingerPrint = !disableFP;
        Log.e("schedule", "openFingerPrint -->" + openFingerPrint);
        Log.e("schedule", "openFingerPrint -->" + timeToday.getTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);

        // May be null; the payload callback below then wipes the preferences and returns to the
        // splash screen if the fetch fails.
        baseURl = Hawk.get(Preferences.key_school_baseurl);
        leftFrame = findViewById(R.id.left_frame);
        boolean grabLatest = true;

        // Handles the NFC intent, if any, that started the activity; tags scanned later arrive
        // through onNewIntent.
        resolveIntent(getIntent());

        // Keeps the display on while the window is visible, and the partial wake lock keeps the
        // CPU running; the lock has no timeout and is held until onDestroy releases it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BIOPAD::KioskActivity");
        wakeLock.acquire();
        // Order matters. The schedule sets openFingerPrint first, then the alarms are set. The
        // intent extras below are read afterwards, so they override the schedule.
        setupFingerPrintSchedule();
        checkFingerPrintSchedule();

        if (getIntent() != null && getIntent().getBooleanExtra("stop_fingerprint", false))
            openFingerPrint = false;
        if (getIntent() != null && getIntent().getBooleanExtra("start_fingerprint", false))
            openFingerPrint = true;
        // Null on devices without NFC; the card reader below then takes over, and onResume skips
        // foreground dispatch.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        startTime = System.currentTimeMillis();

        // Without NFC, CardController4 is started unless both the device and the model strings
        // match the two listed values. Its scans reach CardScanned only on the two kiosk screens.
        if (nfcAdapter == null && (!Hardware.Device().equals("sugar-adtv") || !Hardware.Model().equals("rk3288_box"))) {
            // Listen is called only after INIT_SUCCESS, so reading begins once the reader reports
            // it is ready rather than right after Init.
            CardController4.AddListener(new ThreadMessage() {
                @Override
                public void Payload(int message, Object data) {
                    switch (message) {
                        case CardController4.INIT_SUCCESS:
                            CardController4.Listen();
                            break;
                        case CardController4.CARD_SCANNED:
                            if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk"))
                                CardScanned(String.valueOf(data));
                            break;
                    }
                }
            });
            CardController4.Init(this);
        }

        // GenericCardController1 is started on every device, alongside NFC; its scans carry hex
        // and decimal forms and go to CardScannedDual, again only on the two kiosk screens.
        GenericCardController1.AddListener(new ThreadMessage() {
            @Override
            public void Payload(int message, Object data) {
                switch (message) {
                    case GenericCardController1.CARD_SCANNED:
                        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk"))
                            CardScannedDual((CardScanData) data);
                        break;
                    case GenericCardController1.INIT_SUCCESSFUL:
                        GenericCardController1.Listen();
                        break;
                }
            }
        });
        GenericCardController1.Init(this);

        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Common.fpScanner picks one of four fingerprint paths. Scanner 1 identifies images here
        // through HandleFingerprintScan; scanner 2 delivers an identifier string that is looked up
        // directly; scanner 3 is initialised and told to listen to this activity; scanner 4
        // reports through this activity's callback method.
        if (Common.fpScanner == 1) {
            OrigFBController.Init(getApplicationContext());
            OrigFBController.OpenDevice(getApplicationContext());
            OrigFBController.AddScanListener(new FPMessage() {
                @Override
                public void Payload(String message, Object data) {
                    // Scanner 1 events are used only on a kiosk screen and only while the activity
                    // is resumed.
                    if (message.equals("FINGERPRINT DETECTED")) {
                        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk")) {
                            if (processingFingerprints) {
                                HandleFingerprintScan(data);
                            }
                        }
                    }
                }
            });
        } else if (Common.fpScanner == 2) {
            USBFPController.Init(getApplicationContext());
            USBFPController.OpenDevice();
            USBFPController.AddScanListener(new FPMessage() {
                @Override
                public void Payload(String message, Object data) {
                    if (message.equals("New Fingerprint Data Available")) {
                        MyLog.Debug("Found " + data.toString());
                        // The data string is matched with UtilsSchool.getBoarderByIdentCodeID; the
                        // lookup runs before the screen check, but its result is used only on a
                        // kiosk screen.
                        Boarder borderFound = UtilsSchool.getBoarderByIdentCodeID(schoolData.getBoarderList(), data.toString());
                        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk")) {
                            // Check whether the lookup found a valid person
                            if (borderFound != null) {
                                SchoolData.sisoSelectedBoarder = borderFound;
                                Integer myLocID = schoolData.getMyInfoDetails().getLid();
                                Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                                // The location rule shared by every scan path: when this kiosk has
                                // a non-zero location and the boarder's differs, the boarder is
                                // moved here; otherwise the landing screen opens. Example: kiosk
                                // lid 12 and boarder lid 3 moves the boarder to 12; boarder lid
                                // 12, a null boarder lid, or kiosk lid 0 opens
                                // SisoLandingFragment.
                                if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                                    _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                                } else {
                                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                                }
                            } else {
                                Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                            }
                        }
                    }
                }
            });

        } else if (Common.fpScanner == 3) {
            MyLog.Debug("Attempting to start FP Device 3");
            FP3Controller.Init(this);
            FP3Controller.Listen(this);
        } else if (Common.fpScanner == 4) {
            initFPController();
        }

        // Both frames get a first fragment here; from then on the right one is replaced only
        // through setRightFrame.
        getSupportFragmentManager().beginTransaction().add(R.id.left_frame, new MainNavigationFragment()).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.right_frame, new DataLoadingFragment()).commit();

        // A fresh start fetches the kiosk payload first and shows the loading screen meanwhile; a
        // restore builds the kiosk at once without fetching.
        if (savedInstanceState == null) {
            if (grabLatest) {
                setRightFrame("dataLoading");
                Sync.RetrieveKioskPayload(this, baseURl, new WebRequest() {
                    @Override
                    public void Response(String data) {
                        // On "error": with a base URL and stored school data the kiosk still
                        // starts from a new SchoolData; with a URL but no stored data every
                        // preference is deleted and the activity just finishes; with no URL the
                        // preferences are deleted and the splash screen starts while
                        // finishAffinity closes this task's activities.
                        if (data.equals("error")) {
                            if (baseURl != null) {
                                if (Hawk.get(Preferences.key_school_data) != null) {
                                    schoolData = new SchoolData();
                                } else {
                                    Hawk.deleteAll();
                                    finish();
                                    return;
                                }
                            } else {
                                Hawk.deleteAll();
                                Intent intent = new Intent(KioskActivity.this, SplashScreenActivity.class);
                                startActivity(intent);
                                KioskActivity.this.finishAffinity();
                                return;
                            }
                        } else {
                            schoolData = new SchoolData();
                        }
                        // Background sync starts only once schoolData exists, and InitKiosk runs
                        // last because it reads schoolData.
                        Sync.Init(KioskActivity.this, baseURl, schoolData);
                        Sync.Start();
                        InitKiosk();
                    }
                });
            } else {
                InitKiosk();
            }
        } else {
            InitKiosk();
        }

        // Screen changes raised as events end here; "defaultView" resolves to the standard or
        // headless kiosk that InitKiosk chose, and any other name goes straight to setRightFrame.
        General.AddListener("ScreenChangeRequested", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                if (eventName.equals("ScreenChangeRequested")) {
                    String requestedString = (String) payload;
                    if (requestedString.equals("defaultView")) {
                        setRightFrame(defaultView);
                    } else {
                        setRightFrame(requestedString);
                    }
                }
            }
        });

        // A kiosk started again (Reset, Settings' Save, a fingerprint alarm) takes these listeners
        // over from the one before it, which would otherwise keep them, since an id is added once.
        for (String id : new String[]{"kiosk_toast_handler", "kiosk_turnFP4On", "configDeltaUpdate",
                "update_fingerprint", "kioskTTS", "kiosk_card_scan_listener"})
            General.RemoveSpecificListener(id);
        // Short and long toast events both end in the same custom dialog shown through showToast.
        General.AddListener("kiosk_toast_handler", "displayShortToast", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                showToast(1, (String) payload);
            }
        });

        General.AddListener("kiosk_toast_handler", "displayLongToast", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                showToast(2, (String) payload);
            }
        });

        // Re-initialises the scanner 4 controller, with a listener that does nothing, and only
        // while scanning is open.
        General.AddListener("kiosk_turnFP4On", "fp4RequestOn", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                if (openFingerPrint) {
                    fp4Controller.init(KioskActivity.this, new FPController.MessageListener() {
                        @Override
                        public void callback(int message, Object data) {
                        }
                    });
                }
            }
        });

        // A configuration delta refetches the whole payload through getFreshConfig.
        General.AddListener("configDeltaUpdate", "configDeltaUpdate", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                getFreshConfig();
            }
        });

        // A fingerprint update refetches only the fingerprint list and reloads scanner 4.
        General.AddListener("update_fingerprint", "update_fingerprint", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {

                getFreshFingerPrintList();
            }
        });

        General.AddListener("kioskTTS", "saySomething", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                saySomething(payload.toString());
            }
        });

        // A payload whose text is "true" hides the left navigation frame and any other value shows
        // it. This listener has no id, so the loop above does not remove it.
        General.AddListener("hideLeftFrame", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                if (payload.toString().equals("true")) {
                    leftFrame.setVisibility(View.GONE);
                } else {
                    leftFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collects typed characters into rfidCode until Enter, then treats the collected text as a
     * card code. Example: keys 1, 2, 3 then Enter give "123". Keys typed on any screen are
     * collected, so the buffer holds all input since the last Enter, and every key other than
     * Enter still goes on to the focused view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            Log.i(TAG, "dispatchKeyEvent: " + event.toString());
            // getUnicodeChar returns 0 for keys without a character, so those keys add '\0'.
            // Enter itself is not added: its '\n' would spoil every card code.
            char pressedKey = (char) event.getUnicodeChar();
            rfidCode += pressedKey;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            // On the card-setup and "arc" screens a non-empty code goes out as a cardScanned
            // event; anywhere else it goes to CardScanned, which acts only on a kiosk screen.
            if (!rfidCode.equals("") && CurrentScreen.equals("securitySetCardFragment")) {
                General.EventHappened("cardScanned", rfidCode);
            } else if (!rfidCode.equals("") && CurrentScreen.equals("arc")) {
                General.EventHappened("cardScanned", rfidCode);
            } else {
                CardScanned(rfidCode);
            }
            // The buffer is cleared and the Enter press consumed, so that key never reaches a
            // view.
            rfidCode = "";
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Creates the scanner 4 controller only when scanning is open at this moment; with a closed
     * schedule fp4Controller stays null, and every later use is skipped by its null checks.
     */
    private void initFPController() {
        if (openFingerPrint) {
            fp4Controller = new FPController();
            fp4Controller.init(this, this);
            startFingerPrint();
        }
    }

    /**
     * runOnUiThread lets the toast events be raised from any thread; the dialog itself is always
     * built on the main thread.
     */
    private void showToast(int type, final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Common.customDialog(KioskActivity.this, null, message, false);
            }
        });

    }

    /**
     * Scanner 1: empties the Bione store fp.db in the app's files and enrolls every downloaded
     * template under its bione id, so the store holds exactly the current list. Templates arrive
     * Base64 encoded.
     */
    private void PopulateFingerprints() {
        Bione.initialize(this, getFilesDir() + "/fp.db");
        Bione.clear();
        ArrayList<Fingerprint> fingerPrintList = schoolData.getFingerPrintList();
        for (Fingerprint fp : fingerPrintList) {
            byte[] template = Base64.decode(fp.getTd(), Base64.NO_CLOSE);

            BioneEnrolment be = new BioneEnrolment();
            be.TemplateRawData = template;
            OrigFBController.Enroll(fp.getbioneID(), be);

        }
        // All done!
        enrolledFingerprints = true;
    }

    private void FP2Populate() {

    }

    /**
     * Loads every downloaded template into the scanner 4 controller keyed by the contact's cid,
     * the same key that callback passes to getBoarderByCID. A missing SchoolData is created first
     * so the list can be read.
     */
    private void FP4Populate() {
        if (schoolData == null) {
            schoolData = new SchoolData();
        }
        if (schoolData.getFingerPrintList() != null) {
            if (openFingerPrint) {
                ArrayList<Fingerprint> fingerPrintList = schoolData.getFingerPrintList();
                // The old templates are cleared only when the new list has entries, so an empty
                // download leaves the previous templates loaded.
                if (fp4Controller != null && fingerPrintList.size() > 0)
                    fp4Controller.clearUserList();
                for (Fingerprint fp : fingerPrintList) {
                    if (openFingerPrint && fp4Controller != null)
                        fp4Controller.addUserTemplate(fp.getCid(), fp.getTd());
                }
            }
        }
        // All done!
        enrolledFingerprints = true;
    }

    /**
     * Builds the kiosk once schoolData is set: loads fingerprints if not yet loaded, picks the
     * default screen, registers the menu and card listeners, starts listening, and copies the
     * roll-call categories that the poll reads. Scanner 3 has no loading step here.
     */
    private void InitKiosk() {
        if (Common.fpScanner == 1) {
            if (!enrolledFingerprints) {
                PopulateFingerprints();
            }
        } else if (Common.fpScanner == 2) {
            if (!enrolledFingerprints) {
                FP2Populate();
            }
        } else if (Common.fpScanner == 4) {
            if (!enrolledFingerprints) {
                FP4Populate();
            }
        }

        // Headless is chosen when either flag from getReachInfo is "1"; getHeadlessKiosk is read
        // without a null check, while getHeadlessBiopad may be null.
        if (schoolData.getReachInfo() != null &&
                (schoolData.getReachInfo().getHeadlessKiosk().equals("1") ||
                        (schoolData.getReachInfo().getHeadlessBiopad() != null && schoolData.getReachInfo().getHeadlessBiopad().equals("1")))) {
            defaultView = "headlessKiosk";
        } else {
            defaultView = "standardKiosk";
        }
        setRightFrame(defaultView);

        // Menu selections go to handleMenuSelection, which reacts only to "menu".
        MenuEvent.AddMenuSelectedEventListener(new MenuSelectedEvent() {
            @Override
            public void SelectedItem(String name) {
                handleMenuSelection(name);
            }
        });

        // Events raised by resolveIntent's NFC path. Lookups run on the hex, decimal and
        // reversed-hex forms, and the first form in that order with exactly one match picks the
        // boarder. Example: hex finds 2, decimal 0 and reversed hex 1 gives the reversed-hex
        // boarder; all three empty shows the no-match message, and some matches with no single one
        // shows the multiple-boarders message.
        General.AddListener("kiosk_card_scan_listener", "cardScannedDual", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                if (CurrentScreen.equals("standardKiosk") || CurrentScreen.equals("headlessKiosk")) {
                    CardScanData csd = (CardScanData) payload;
                    MyLog.Debug("Hex Data: " + csd.hexData);
                    MyLog.Debug("Dec Data: " + csd.decData);
                    MyLog.Debug("Rev Hex Data: " + csd.revHexData);

                    ArrayList<Boarder> boardersWithHaxaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.hexData);

                    ArrayList<Boarder> boardersWithDecaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.decData);

                    ArrayList<Boarder> boardersWithRevHexaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.revHexData);
                    Integer myLocID = schoolData.getMyInfoDetails().getLid();

                    // Simple way of wrapping up all identifiers and checking individually
                    if (boardersWithHaxaDataIdentifier.size() == 0 && boardersWithDecaDataIdentifier.size() == 0 && boardersWithRevHexaDataIdentifier.size() == 0) {
                        General.EventHappened("displayShortToast", "No matching Boarders for this Card/Dongle");
                    } else if (boardersWithHaxaDataIdentifier.size() == 1) {
                        SchoolData.sisoSelectedBoarder = boardersWithHaxaDataIdentifier.get(0);
                        Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                        if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                            _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                        } else {
                            General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                        }
                    } else if (boardersWithDecaDataIdentifier.size() == 1) {
                        SchoolData.sisoSelectedBoarder = boardersWithDecaDataIdentifier.get(0);
                        Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                        if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                            _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                        } else {
                            General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                        }
                    } else if (boardersWithRevHexaDataIdentifier.size() == 1) {
                        SchoolData.sisoSelectedBoarder = boardersWithRevHexaDataIdentifier.get(0);
                        Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                        if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                            _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                        } else {
                            General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                        }
                    } else {
                        General.EventHappened("displayShortToast", "This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
                    }
                }
            }
        });

        if (openFingerPrint) {
            startFingerPrint();
        }

        // A copy, so the poll thread iterates a list that only a later InitKiosk replaces.
        rollCallCategories = new ArrayList<>(schoolData.getRollCallCategories());
    }

    /**
     * Turns input back on: processingFingerprints for scanner 1, Listen for scanners 1 and 2, NFC
     * foreground dispatch for every tag (null filters match all), then the half-hourly restart and
     * the roll-call poll, both of which onPause stops again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        processingFingerprints = true;
        if (Common.fpScanner == 1) {
            OrigFBController.Listen();
        } else if (Common.fpScanner == 2) {
            USBFPController.Listen(this);
        }
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);

        rebootFingerPrint();
        scheduleARCEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the screen name is saved; onRestoreInstanceState shows it again through
        // setRightFrame.
        outState.putString("fragment", CurrentScreen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String fragment = savedInstanceState.getString("fragment");
        if (fragment != null) {
            setRightFrame(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        // Scanner 4 is stopped and torn down only when scanning is open and the controller exists.
        if (openFingerPrint && Common.fpScanner == 4 && fp4Controller != null) {
            fp4Controller.stopListen();
            fp4Controller.onDestroy();
        }
        // Removes every weekly schedule alarm, which the next onCreate sets up again through
        // checkFingerPrintSchedule; the wake lock taken in onCreate is released below.
        cancelAlarm();
        Sync.Stop();
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Scanner 1 only: a non-negative result from IdentifyFingerprint is an enrolled id, turned
     * into a string and looked up as a boarder's identifier code; a negative result means no
     * match. A match beeps and follows the location rule, while no boarder or no match shows the
     * unrecognised dialog with a sad beep. StopListenMusic runs after every outcome.
     */
    private void HandleFingerprintScan(Object data) {
        if (CurrentScreen.equals("standardKiosk") || CurrentScreen.equals("headlessKiosk")) {
            if (Common.fpScanner == 1) {
                FingerprintImage fi = (FingerprintImage) data;
                int result = OrigFBController.IdentifyFingerprint(fi);
                if (result >= 0) {
                    Boarder borderFound = UtilsSchool.getBoarderByIdentCodeID(schoolData.getBoarderList(), String.valueOf(result));
                    if (borderFound != null) {
                        SchoolData.sisoSelectedBoarder = borderFound;
                        MediaPlayer successSound = MediaPlayer.create(this, R.raw.beep2);
                        successSound.start();
                        Integer myLocID = schoolData.getMyInfoDetails().getLid();
                        Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                        if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                            _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                        } else {
                            General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                        }
                    } else {
                        Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                        MediaPlayer failSound = MediaPlayer.create(this, R.raw.sadbeep);
                        failSound.start();
                    }
                } else {
                    Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                    MediaPlayer failSound = MediaPlayer.create(this, R.raw.sadbeep);
                    failSound.start();
                }
                OrigFBController.StopListenMusic();
            }
        }
    }

    /**
     * The PIN request is registered first and the pin screen shown second. Its callback returns to
     * the default view on a null payload and opens StaffMenu on any other payload.
     */
    public void handleMenuSelection(String menuName) {
        if (menuName.equals("menu")) {
            // This is an easter egg routine,
            Security.RequestPIN(this, "STAFF", "Access to Staff Only Menu", schoolData.getReachInfo(), schoolData.getStaffList(),
                    schoolData.getBoarderList(), new GeneralEvent() {
                        @Override
                        public void Callback(String eventName, Object payload) {
                            if (payload == null) {
                                setRightFrame(defaultView);
                            } else {
                                setRightFrame("StaffMenu");
                            }
                        }
                    });
            setRightFrame("pin");

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Turns an NFC intent into scan events: for each record it raises "cardScanned" with the hex
     * id and "cardScannedDual" with hex, decimal and reversed-hex forms. Intents with any other
     * action are ignored.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs;
            // A card is known by the tag's id. The records' own id fields (usually empty) are used
            // only for a message that comes without a tag id.
            if (rawMsgs != null && intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) == null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // A tag, with or without NDEF data
                byte[] empty = new byte[0];
                // The tag gets one synthetic record whose id is the tag id from EXTRA_ID, so the
                // loop below reads the card id. The payload is only a readable dump of the tag.
                byte[] idTag = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                Parcelable parcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                byte[] payload = dumpTagData(parcelable).getBytes();
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, idTag, payload);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{
                        record
                });
                msgs = new NdefMessage[]{
                        msg
                };

            }

            // Process the messages array.
            for (NdefMessage message : msgs) {
                NdefRecord[] records = message.getRecords();
                for (NdefRecord rec : records) {
                    // Both events go out for every record whatever screen is showing; each
                    // listener decides whether to act.
                    General.EventHappened("cardScanned", getHex(rec.getId()));

                    CardScanData csd = new CardScanData();
                    csd.decData = String.valueOf(getDec(rec.getId()));
                    csd.hexData = getHex(rec.getId());
                    csd.revHexData = getRevHex(rec.getId());
                    General.EventHappened("cardScannedDual", csd);
                }
            }
        }
    }

    /**
     * Builds readable text about the tag: its id as hex, little-endian decimal and big-endian
     * decimal, its technologies without the "android.nfc.tech." prefix, and MIFARE type, size,
     * sector and block counts when those technologies are listed. The text serves only as the
     * synthetic record's payload.
     */
    private String dumpTagData(Parcelable p) {
        StringBuilder sb = new StringBuilder();
        Tag tag = (Tag) p;
        byte[] id = tag.getId();
        sb.append("Tag ID (hex): ").append(getHex(id)).append("\n");
        sb.append("Tag ID (dec): ").append(getDec(id)).append("\n");
        sb.append("ID (reversed): ").append(getReversed(id)).append("\n");
        String prefix = "android.nfc.tech.";
        sb.append("Technologies: ");
        for (String tech : tag.getTechList()) {
            sb.append(tech.substring(prefix.length()));
            sb.append(", ");
        }
        // Drops the trailing ", " left after the last technology name.
        sb.delete(sb.length() - 2, sb.length());
        for (String tech : tag.getTechList()) {
            if (tech.equals(MifareClassic.class.getName())) {
                sb.append('\n');
                MifareClassic mifareTag = MifareClassic.get(tag);
                String type = "Unknown";
                switch (mifareTag.getType()) {
                    case MifareClassic.TYPE_CLASSIC:
                        type = "Classic";
                        break;
                    case MifareClassic.TYPE_PLUS:
                        type = "Plus";
                        break;
                    case MifareClassic.TYPE_PRO:
                        type = "Pro";
                        break;
                }
                sb.append("Mifare Classic type: ");
                sb.append(type);
                sb.append('\n');

                sb.append("Mifare size: ");
                sb.append(mifareTag.getSize() + " bytes");
                sb.append('\n');

                sb.append("Mifare sectors: ");
                sb.append(mifareTag.getSectorCount());
                sb.append('\n');

                sb.append("Mifare blocks: ");
                sb.append(mifareTag.getBlockCount());
            }

            if (tech.equals(MifareUltralight.class.getName())) {
                sb.append('\n');
                MifareUltralight mifareUlTag = MifareUltralight.get(tag);
                String type = "Unknown";
                switch (mifareUlTag.getType()) {
                    case MifareUltralight.TYPE_ULTRALIGHT:
                        type = "Ultralight";
                        break;
                    case MifareUltralight.TYPE_ULTRALIGHT_C:
                        type = "Ultralight C";
                        break;
                }
                sb.append("Mifare Ultralight type: ");
                sb.append(type);
            }
        }

        return sb.toString();
    }

    /**
     * Hex of the bytes from last to first, two digits each, which is the same number getDec reads.
     * Example: {0x04, 0xA1, 0x0B} gives "0ba104", that is 762116, getDec's result for the same
     * bytes.
     */
    private String getHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; --i) {
            int b = bytes[i] & 0xff;
            // Pads values below 16 so each byte takes two digits, e.g. 0x0B becomes "0b", not "b".
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

    /**
     * Hex in array order, two digits per byte. Example: {0x04, 0xA1, 0x0B} gives "04a10b", that is
     * 303371, getReversed's result for the same bytes.
     */
    private String getRevHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

    /**
     * Reads the bytes as a little-endian unsigned number, byte i being worth 256^i. Example:
     * {0x04, 0xA1, 0x0B} gives 4 + 161×256 + 11×65536 = 762116. With eight bytes a high top byte
     * makes the result negative, and from a ninth byte on factor has wrapped to 0, so those bytes
     * add nothing.
     */
    private long getDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (int i = 0; i < bytes.length; ++i) {
            long value = bytes[i] & 0xffl;
            result += value * factor;
            factor *= 256l;
        }
        return result;
    }

    /**
     * Big-endian counterpart of getDec: the last byte is worth 1. Example: {0x04, 0xA1, 0x0B}
     * gives 4×65536 + 161×256 + 11 = 303371. The same eight-byte limit applies, counted from the
     * end of the array.
     */
    private long getReversed(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (int i = bytes.length - 1; i >= 0; --i) {
            long value = bytes[i] & 0xffl;
            result += value * factor;
            factor *= 256l;
        }
        return result;
    }

    /**
     * On the kiosk screens only, looks the code up in every boarder's identifiers: no match shows
     * a message, exactly one selects that boarder and applies the location rule, and more than one
     * asks for the duplicate to be corrected.
     */
    public void CardScanned(String cardData) {
        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk")) {
            ArrayList<Boarder> boardersWithIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(),
                    cardData);
            if (boardersWithIdentifier.size() == 0) {
                General.EventHappened("displayShortToast", "No matching Boarders for this Card/Dongle");
            } else if (boardersWithIdentifier.size() == 1) {
                SchoolData.sisoSelectedBoarder = boardersWithIdentifier.get(0);
                Integer myLocID = schoolData.getMyInfoDetails().getLid();
                Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                    _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                } else {
                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                }
            } else {
                General.EventHappened("displayShortToast", "This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
            }
        }
    }

    /**
     * Sends a scanned QR code for a location; the response body is only logged and errors only
     * reach the debug log. The token and base URL are read from preferences on every call.
     */
    public void urcQrScan(int locationID, String qrCode) {
        String baseUrl = Hawk.get(Preferences.key_school_baseurl);
        String accessToken = Hawk.get(Preferences.key_school_token);
        RetrofitClient.getInstance(this, baseUrl).createBaseApi().saveURCQrCode(
                accessToken, locationID, qrCode, new BaseSubscriber<ResponseBody>(this) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        MyLog.Debug("onError URC: " + e);
                    }

                    @Override
                    public void onNext(ResponseBody value) {

                        try {
                            Log.d("ResponseBody URC", value.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
    /**
     * Sends a QR code with the static flag and reacts to the reply: a body whose text contains
     * "error" shows its "error" value as a toast, and anything else opens SisoLandingFragment.
     * When that word appears but the key is absent, get throws and the JSON catch leaves nothing
     * shown.
     */
    public void QrScan(final int locationID, String qrCode, Boolean isStatic) {
        String baseUrl = Hawk.get(Preferences.key_school_baseurl);
        String accessToken = Hawk.get(Preferences.key_school_token);

        RetrofitClient.getInstance(this, baseUrl).createBaseApi().saveQrCode(
                accessToken, locationID, qrCode, isStatic, new BaseSubscriber<ResponseBody>(this) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        MyLog.Debug("onError: " + e);

                    }

                    @Override
                    public void onNext(ResponseBody value) {

                        try {
                            JSONObject jobj = new JSONObject(value.string());
                            MyLog.Debug("onNext: " + jobj);
                            if (jobj.toString().contains("error")) {
                                General.EventHappened("displayShortToast", jobj.get("error"));
                            } else {
                                General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                            }
                        } catch (JSONException e) {
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Like the NFC listener in InitKiosk, but with two forms, hex tried before decimal. Example:
     * hex with 2 matches and decimal with 1 selects the decimal match; hex with 2 and decimal with
     * 0 shows the multiple-boarders message.
     */
    private void CardScannedDual(CardScanData csd) {
        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk")) {
            MyLog.Debug("Dec Data: " + csd.decData);
            MyLog.Debug("Hex Data: " + csd.hexData);
            ArrayList<Boarder> boardersWithHaxaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(),
                    csd.hexData);

            ArrayList<Boarder> boardersWithDecaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(),
                    csd.decData);
            // Simple way of wrapping up both identifiers and checking individually
            if (boardersWithHaxaDataIdentifier.size() == 0 && boardersWithDecaDataIdentifier.size() == 0) {
                General.EventHappened("displayShortToast", "No matching Boarders for this Card/Dongle");
            } else if (boardersWithHaxaDataIdentifier.size() == 1) {
                SchoolData.sisoSelectedBoarder = boardersWithHaxaDataIdentifier.get(0);
                Integer myLocID = schoolData.getMyInfoDetails().getLid();
                Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                    _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                } else {
                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                }
            } else if (boardersWithDecaDataIdentifier.size() == 1) {
                SchoolData.sisoSelectedBoarder = boardersWithDecaDataIdentifier.get(0);
                Integer myLocID = schoolData.getMyInfoDetails().getLid();
                Integer borderLocationId = SchoolData.sisoSelectedBoarder.getLid();
                if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                    _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, myLocID, 0);
                } else {
                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                }
            } else {
                General.EventHappened("displayShortToast", "This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
            }
        }
    }

    /**
     * Refetches the payload and, on success, rebuilds schoolData and hands it to Sync.Init; the
     * screen, the loaded fingerprints and the roll-call copy stay as they were. An "Error"
     * response only shows a toast.
     */
    private void getFreshConfig() {
        // The URL is refreshed from preferences only when one was already set.
        if (baseURl != null) {
            baseURl = Hawk.get(Preferences.key_school_baseurl);

        }

        Sync.RetrieveKioskPayload(this, baseURl, new WebRequest() {
            @Override
            public void Response(String data) {
                if (data.equals("Error")) {
                    Common.ShortToast(KioskActivity.this, "UpdateConfig");
                } else {
                    schoolData = new SchoolData();
                    Sync.Init(KioskActivity.this, baseURl, schoolData);
                }
            }
        });
    }

    /**
     * Replaces the fingerprint list with the response's and reloads scanner 4 through FP4Populate.
     * A response without a list changes nothing, and a non-null error only shows a toast.
     */
    private void getFreshFingerPrintList() {
        if (baseURl != null) {
            baseURl = Hawk.get(Preferences.key_school_baseurl);

        }

        Sync.updateFingerPrintList(this, baseURl, new UpdateFingerPrintInterface() {
            @Override
            public void onResponse(KioskResponse response) {
                if (response != null && response.getOutput() != null && response.getOutput().getFingerprints() != null) {
                    schoolData.setFingerPrintList(response.getOutput().getFingerprints());
                    FP4Populate();
                }
                if (fp4Controller != null)
                    Log.e("FingerPrints", "FingerPrint after deltacheck API-->" + fp4Controller.fingerprintSize());
            }

            @Override
            public void onError(String error) {
                if (error != null) {
                    Common.ShortToast(KioskActivity.this, "FingerPrint Update error");
                }
            }
        });
    }

    /**
     * Each call creates a TTS object and speaks the text in that object's completion callback.
     */
    private void saySomething(final String text) {

        new TTS(this, new TaskCompleted() {
            @Override
            public void Callback(Object data) {
                TTS ttsObj = (TTS) data;
                ttsObj.Say(text);
            }
        });
    }

    /**
     * Opens the PIN-protected staff menu after quick taps: the first tap starts a three-second
     * window, and count reaches 5 on the sixth tap inside it. Example: taps at 0, 0.4, 0.8, 1.2,
     * 1.6 and 2.0 s open the menu; a tap more than 3 s after the window's first tap starts a new
     * window. Only ACTION_UP is counted and consumed, and touches a view consumes never reach this
     * method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            long mills = System.currentTimeMillis();
            if (startMillis == 0 || (mills - startMillis > 3000)) {
                startMillis = mills;
                count = 0;
            } else {
                count++;
            }
            if (count == 5) {
                MenuEvent.MenuSelectionMade("menu");
            }

            return true;
        }

        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // When nothing has focus, a new View is used so that view is never null when its token is
        // read.
        if (view == null) {
            view = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets CurrentScreen first, so scan handlers see the new screen at once, then replaces the
     * right frame with the fragment for that name. An unknown name shows StandardKioskFragment
     * while CurrentScreen keeps the unknown name, so the kiosk scan handlers do not act. If
     * anything throws, such as a null name in the switch or a commit after the state is saved,
     * HeadlessKioskFragment is committed allowing state loss.
     */
    private void setRightFrame(String screenDestination) {
        CurrentScreen = screenDestination;
        hideKeyboard();

        // Two steps: the name picks an index and the index picks the fragment, so adding a screen
        // needs an entry in both switches.
        int matchScreen = -1;
        try {
            switch (screenDestination) {
                case "dataLoading":
                    matchScreen = 0;
                    break;
                case "standardKiosk":
                    matchScreen = 1;
                    break;
                case "headlessKiosk":
                    matchScreen = 2;
                    break;
                case "pin":
                    matchScreen = 3;
                    break;
                case "StaffMenu":
                    matchScreen = 4;
                    break;
                case "RegistrationMenuFragment":
                    matchScreen = 5;
                    break;
                case "SisoLandingFragment":
                    matchScreen = 6;
                    break;
                case "siso_locations":
                    matchScreen = 7;
                    break;
                case "SignatureFragment":
                    matchScreen = 8;
                    break;
                case "PersonSelectorFragment":
                    matchScreen = 9;
                    break;
                case "SecuritySetPinFragment":
                    matchScreen = 10;
                    break;
                case "SecuritySetFingerprintFragment":
                    matchScreen = 11;
                    break;
                case "securitySetCardFragment":
                    matchScreen = 12;
                    break;
                case "ArcScheduleFragment":
                    matchScreen = 13;
                    break;
                case "arc":
                    matchScreen = 14;
                    break;
                case "CardCheckFragment":
                    matchScreen = 15;
                    break;
                case "Setting":
                    matchScreen = 16;
                    break;
                case "BoarderIdentifierFragment":
                    matchScreen = 17;
                    break;
                default:
                    break;
            }

            switch (matchScreen) {
                case 0:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new DataLoadingFragment()).commit();
                    break;
                case 1:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new StandardKioskFragment()).commit();
                    break;
                case 2:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new HeadlessKioskFragment()).commit();
                    break;
                case 3:
                    // Only the pin screen slides in with custom enter and exit animations.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.right_frame, new PinFragment()).commit();
                    break;
                case 4:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new StaffMenu()).commit();
                    break;
                case 5:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new RegistrationMenuFragment()).commit();
                    break;
                case 6:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SisoLandingFragment()).commit();
                    break;
                case 7:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SisoLocationSelectorFragment()).commit();
                    break;
                case 8:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SignatureFragment()).commit();
                    break;
                case 9:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new PersonSelectorFragment()).commit();
                    break;
                case 10:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SecuritySetPinFragment()).commit();
                    break;
                case 11:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SecuritySetFingerprintFragment()).commit();
                    break;
                case 12:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new securitySetCardFragment()).commit();
                    break;
                case 13:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new ArcScheduleFragment()).commit();
                    break;
                case 14:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new ArcFragment()).commit();
                    break;
                case 15:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new CardCheckFragment()).commit();
                    break;
                case 16:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new SettingFragment()).commit();
                    break;
                case 17:
                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new BoarderIdentifierFragment()).commit();
                    break;
                default:

                    getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new StandardKioskFragment()).commit();
                    break;
            }

        } catch (Exception e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.right_frame, new HeadlessKioskFragment()).commitAllowingStateLoss();
        }
    }

    private void rebootDevice() {
        if (timerReboot == null) {
            timerReboot = new Timer();
        }
        timerReboot.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    long timeInMillis = System.currentTimeMillis();
                    if (startTime + 60 * 60 * 1000 <= timeInMillis) {
                        Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
                        proc.waitFor();
                    }
                } catch (Exception ex) {
                    Log.i("reboot", "Could not reboot", ex);
                }
            }
        }, 0, 1000);
    }

    /**
     * Polls every 5 seconds, starting immediately, on the Timer's own thread. When an active
     * roll-call category lists this kiosk's cid, it stores the schedule, sets isStartedUrc,
     * switches to "arc" and cancels the timer; the first such category wins. ScreenChangeRequested
     * listeners are therefore called from this background thread. onPause cancels the timer.
     */
    private void scheduleARCEvent() {

        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Calendar cal = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                Calendar cal3 = Calendar.getInstance();
                Date timeNow = cal.getTime();
                if (rollCallCategories != null) {
                    for (RollCallCategory rollCall : rollCallCategories) {
                        // Start times need at least hours and minutes, end times hours, minutes
                        // and seconds, such as "19:00:00". Both are set on today's date, so a
                        // window across midnight never matches.
                        String[] scheduleTimeArray = rollCall.getStartTime().split(":");
                        int hour = Integer.parseInt(scheduleTimeArray[0]);
                        int minute = Integer.parseInt(scheduleTimeArray[1]);
                        cal2.set(Calendar.HOUR_OF_DAY, hour);
                        cal2.set(Calendar.MINUTE, minute);
                        Date scheduledTime = cal2.getTime();
                        Log.e("arc", "" + timeNow.after(scheduledTime));

                        String[] scheduleEndTimeArray = rollCall.getEndTime().split(":");
                        int hour2 = Integer.parseInt(scheduleEndTimeArray[0]);
                        int minute2 = Integer.parseInt(scheduleEndTimeArray[1]);
                        int sec = Integer.parseInt(scheduleEndTimeArray[2]);
                        cal3.set(Calendar.HOUR_OF_DAY, hour2);
                        cal3.set(Calendar.MINUTE, minute2);
                        cal3.set(Calendar.SECOND, sec);
                        Date scheduledEndTime = cal3.getTime();
                        // A category with no kiosk list is passed over even when its window is
                        // open.
                        if (timeNow.after(scheduledTime) && timeNow.before(scheduledEndTime) && rollCall.getkioskCIDs() != null) {
                            for (int i = 0; i < rollCall.getkioskCIDs().size(); i++) {
                                // Compared as strings against this kiosk's cid.
                                if (rollCall.getkioskCIDs().get(i).equals(schoolData.getMyInfoDetails().getCid().toString())) {
                                    SchoolData.ARCSchedule = new ARCSchedule();
                                    SchoolData.ARCSchedule.rcatID = rollCall.getLabel();
                                    SchoolData.ARCSchedule.startTime = rollCall.getStartTime();
                                    SchoolData.ARCSchedule.endTime = rollCall.getEndTime();
                                    isStartedUrc = true;
                                    General.EventHappened("ScreenChangeRequested", "arc");
                                    timer.cancel();
                                    timer = null;
                                    return;
                                }
                            }
                        }
                    }
                }

                // When SchoolData.ARCSchedule is already set and the poll has not opened "arc"
                // itself, "arc" opens once the time passes the stored start minus ten seconds, and
                // the timer is cancelled.
                if (SchoolData.ARCSchedule != null && !isStartedUrc) {
                    String[] scheduleTimeArray = SchoolData.ARCSchedule.startTime.split(":");
                    int hour = Integer.parseInt(scheduleTimeArray[0]);
                    int minute = Integer.parseInt(scheduleTimeArray[1]);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    // Calendar is lenient, so second -10 rolls back into the previous minute: a
                    // start of 18:30 becomes 18:29:50.
                    cal.set(Calendar.SECOND, -10);
                    Date scheduledTime = cal.getTime();
                    Log.e("arc", "" + timeNow.after(scheduledTime));
                    if (timeNow.after(scheduledTime)) {
                        General.EventHappened("ScreenChangeRequested", "arc");
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, 5000);
    }

    /**
     * The back action is never passed to the superclass, so back only moves between screens and
     * never closes the kiosk.
     */
    @Override
    public void onBackPressed() {
        handleBackClick();
    }

    /**
     * Maps each screen to where back leads: the loading and headless screens and any unlisted
     * screen go to the default view and hide the back button; standardKiosk goes to headlessKiosk;
     * siso_locations returns to SisoLandingFragment; the security setup screens return to
     * StaffMenu; "arc" ignores back.
     */
    private void handleBackClick() {
        try {
            switch (CurrentScreen) {
                case "dataLoading":
                case "headlessKiosk":
                    General.EventHappened("ScreenChangeRequested", "defaultView");
                    General.EventHappened("hideMenuItem", "btn_back");
                    General.RemoveListener("btn_back_clicked");
                    break;
                case "SisoLandingFragment":
                    General.EventHappened("ScreenChangeRequested", "defaultView");
                    break;
                case "standardKiosk":
                    General.EventHappened("ScreenChangeRequested", "headlessKiosk");
                    break;
                case "siso_locations":
                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                    break;
                case "SecuritySetPinFragment":
                case "SecuritySetFingerprintFragment":
                case "PersonSelectorFragment":
                case "securitySetCardFragment":
                    General.EventHappened("ScreenChangeRequested", "StaffMenu");
                    break;
                case "arc":
                    break;
                default:
                    General.EventHappened("ScreenChangeRequested", "defaultView");
                    General.EventHappened("hideMenuItem", "btn_back");
                    General.RemoveListener("btn_back_clicked");
                    break;
            }
        } catch (Exception e) {
            General.EventHappened("ScreenChangeRequested", "defaultView");
            General.EventHappened("hideMenuItem", "btn_back");
            General.RemoveListener("btn_back_clicked");
        }
    }

    /**
     * Messages from the scanner 4 controller. Work that touches the screen is posted to the main
     * thread; init success and SHOULD_LISTEN restart listening after the usual one-second delay,
     * and device removal stops it.
     */
    @Override
    public void callback(int msgType, final Object obj) {
        switch (msgType) {
            case FPMessageType.CONTACT_IDENTIFIED: // fingerprint matched a contact
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a kiosk screen the cid is looked up and the location rule applies;
                        // the landing path also hides the settings and menu buttons.
                        if (CurrentScreen.equals("headlessKiosk") || CurrentScreen.equals("standardKiosk")) {
                            int result = (int) obj;
                            Boarder borderFound = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), result);
                            if (borderFound != null) {
                                Integer myLocID = schoolData.getMyInfoDetails().getLid();
                                Integer borderLocationId = borderFound.getLid();
                                if (schoolData.getMyInfoDetails() != null && schoolData.getMyInfoDetails().getLid() != 0 && borderLocationId != null && !borderLocationId.equals(schoolData.getMyInfoDetails().getLid())) {
                                    _doUpdateBoarderLocation(borderFound, myLocID, 0);
                                } else {
                                    SchoolData.sisoSelectedBoarder = borderFound;
                                    General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
                                    General.EventHappened("hideMenuItem", "btn_settings");
                                    General.EventHappened("hideMenuItem", "btn_menu");
                                }
                            } else {
                                Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                            }
                        } else if (CurrentScreen.equals("pin")) {
                            // We came from pin screen so We need to do security check
                            int result = (int) obj;
                            IdentityPayload ip = new IdentityPayload();
                            ip.type = "FingerPrint";
                            ip.data = result;
                            General.EventHappened("PINEntered", ip);
                        }else if (CurrentScreen.equals("arc")) {
                            int result = (int) obj;
                            IdentityPayload ip = new IdentityPayload();
                            ip.type = "FingerPrint";
                            ip.data = result;
                            General.EventHappened("BoarderScanned", obj);
                        } else if (!CurrentScreen.equals("SecuritySetFingerprintFragment") && !CurrentScreen.equals("arc")) {
                            Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                        }
                    }
                });
                break;
            case FPMessageType.DEVICE_INIT_SUCCESS:
                startFingerPrint();
                break;
            case FPMessageType.BAD_SCAN: // fingerprint not matched
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-match is reported on every screen except the fingerprint setup
                        // screen, with a boarder-specific message on "arc".
                        if (CurrentScreen.equals("arc")) {
                            Common.customDialog(KioskActivity.this, null, "No matching Boarders for this FingerPrint");
                        } else if (!CurrentScreen.equals("SecuritySetFingerprintFragment")) {
                            Common.customDialog(KioskActivity.this, null, getString(R.string.unrecognized_fingerprint));
                        }
                    }
                });
                break;
            case FPMessageType.DEVICE_REMOVED:
                stopFingerPrint();
                break;
            case FPMessageType.SHOULD_LISTEN:
                startFingerPrint();
                break;
        }
    }

    /**
     * Moves the boarder to locID. The boarder's lid and rid and the open leave's actual return
     * date change in memory before any request is sent, and are put back when a request fails. If
     * the location has a default leave entry for the boarder's year, a pre-approved leave request
     * is saved first and its reqID is passed to sisoLocation. Otherwise sisoLocation is called
     * without a request id. An unknown locID puts them back too, shows a message and returns to
     * the default view.
     */
    private void _doUpdateBoarderLocation(final Boarder bor, Integer locID, final int pinCID) {

        Loc l = null;
        ArrayList<Loc> locs = schoolData.getLocationList();
        // Finds the Loc whose id equals locID; l stays null when none does, which leads to the
        // last branch.
        for (Loc tloc : locs) {
            if (tloc.getLocID().equals(locID)) {
                l = tloc;
                break;
            }
        }

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = df.format(new Date());

        // The boarder's current leave is found by its rid; the old lid, rid and return date are
        // kept here for undoBoarderLocation.
        final LeaveReq currentLeave = UtilsSchool.getLeaveReqByReqID(schoolData.getLeaveLocation(), bor.getRid());
        final Integer lastLid = bor.getLid();
        final Integer lastRid = bor.getRid();
        final String lastReturnDate = currentLeave != null ? currentLeave.getActualReturnDate() : null;

        bor.setLid(locID);
        bor.setRid(0);
        if (currentLeave != null) {
            currentLeave.setActualReturnDate(currentDateandTime);
        }

        // The loc_update event goes out after the in-memory move and before the server has
        // answered.
        General.EventHappened("loc_update", null);
        General.EventHappened("displayShortToast", "Sending Location Update...");
        final Loc finalLoc = l;
        final String baseURl = Hawk.get(Preferences.key_school_baseurl);
        final String authToken = Hawk.get(Preferences.key_school_token);
        if (l != null) {
            final String highlight_message = bor.getF() + " " + bor.getL() + " has been moved to " + l.getL();

            LeaveLoc defaultLeaveLoc = null;
            // Takes the entry for the boarder's year with a positive type id; the loop does not
            // stop early, so the last such entry wins.
            for (LeaveLoc ll : l.getLe()) {
                if (ll.getYearLUP().equals(bor.getY()) && ll.getTypeID() > 0) {
                    defaultLeaveLoc = ll;
                }
            }

            if (defaultLeaveLoc != null) {
                MyLog.Debug("HERE");
                Date d = new Date();
                // Date is lenient, so minutes past 59 carry into the hour: 14:50 plus 90 minutes
                // gives a return time of 16:20.
                d.setMinutes(d.getMinutes() + defaultLeaveLoc.getMinutes());
                // A fresh UUID names the new request; the reqID from the server's reply is what
                // sisoLocation receives.
                final String reqID = UUID.randomUUID().toString();
                // The leave date is now and the return date is now plus the entry's minutes; type
                // and transport ids come from the default entry, and pinCID is sent as a string.
                String payload = "{\"r\": \"" + reqID + "\", \"cid\": " + bor.getCid() + ", \"rcid\": " + schoolData.getMyInfoDetails().getCid() + ",";
                payload += " \"reqd\": \"" + currentDateandTime + "\", \"t\": " + defaultLeaveLoc.getTypeID() + ",\"ld\": \"" + currentDateandTime + "\", \"rd\": \"" + df.format(d) + "\",";
                payload += " \"lt\": " + defaultLeaveLoc.getlTransID() + ", \"rt\": " + defaultLeaveLoc.getrTransID() + ", \"hcid\": 0, \"d\": \"" + l.getL() + "\"," +
                        " \"n\": \"Automatically created as a default leave request.\", \"s\": 2, \"ald\": \"" + currentDateandTime + "\", \"ard\": \"0000-00-00 00:00:00\", " +
                        "\"a\": [], \"rec\": 0, \"re\": \"\", \"dow\": \"\", \"rtm\": \"\", \"rud\": \"\", \"rxt\": \"\", \"lm\": 0, " +
                        "\"src\": \"1\",\"isPreapproved\": true, \"pinCid\": \"" + String.valueOf(pinCID) + "\"}";
                Log.e("Payload", "" + payload);

                RetrofitClient.getInstance(KioskActivity.this, baseURl).createBaseApi().saveLeaveLocation(
                        authToken, payload, 2, new BaseSubscriber<ResponseBody>(this) {
                            @Override
                            public void onError(ExceptionHandle.ResponeThrowable e) {
                                UtilsSchool.undoBoarderLocation(bor, lastLid, lastRid, currentLeave, lastReturnDate);
                                General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                                General.EventHappened("ScreenChangeRequested", "defaultView");
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {

                                // When the body cannot be read or parsed, payload stays null and
                                // reqID stays null; sisoLocation is still called without a request
                                // id, and the boarder's rid stays 0.
                                JSONObject payload = null;
                                try {
                                    payload = new JSONObject(responseBody.string());
                                } catch (JSONException e) {
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Integer reqID = null;
                                if (payload != null) {
                                    // 0 is the default passed to GetInt for a reply without reqID.
                                    bor.setRid(Common.GetInt(payload, "reqID", 0));
                                    reqID = bor.getRid();
                                }
                                General.EventHappened("displayShortToast", "Signed out to ConfigLeave event");

                                final String baseURl = Hawk.get(Preferences.key_school_baseurl);
                                // The second request runs only after the leave is saved, and
                                // either request failing puts the boarder back.
                                RetrofitClient.getInstance(KioskActivity.this, baseURl).createBaseApi().sisoLocation(
                                        authToken, finalLoc.getLocID(), reqID, bor.getCid(), pinCID, new BaseSubscriber<ResponseBody>(KioskActivity.this, false) {
                                            @Override
                                            public void onError(ExceptionHandle.ResponeThrowable e) {
                                                Log.e("response", "" + e.getMessage());
                                                UtilsSchool.undoBoarderLocation(bor, lastLid, lastRid, currentLeave, lastReturnDate);
                                                General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                                                General.EventHappened("ScreenChangeRequested", "defaultView");
                                            }

                                            @Override
                                            public void onNext(ResponseBody responseBody) {
                                                // Confirms the in-memory move on every list entry
                                                // with this cid before the message and the return to
                                                // the default view.
                                                updateLocation(bor.getCid(), finalLoc.getLocID());
                                                General.EventHappened("displayShortToast", highlight_message);
                                                General.EventHappened("ScreenChangeRequested", "defaultView");
                                            }
                                        });
                            }
                        });

            } else {

                // No default leave for this year: the move is sent with a null request id.
                RetrofitClient.getInstance(this, baseURl).createBaseApi().sisoLocation(
                        authToken, l.getLocID(), null, bor.getCid(), pinCID, new BaseSubscriber<ResponseBody>(this) {
                            @Override
                            public void onError(ExceptionHandle.ResponeThrowable e) {
                                UtilsSchool.undoBoarderLocation(bor, lastLid, lastRid, currentLeave, lastReturnDate);
                                General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                                General.EventHappened("ScreenChangeRequested", "defaultView");
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                updateLocation(bor.getCid(), finalLoc.getLocID());
                                General.EventHappened("displayShortToast", highlight_message);
                                General.EventHappened("ScreenChangeRequested", "defaultView");
                            }
                        });

            }

        } else {
            // Unknown location: nothing is sent, and the back-button listener is removed before
            // the default view returns.
            UtilsSchool.undoBoarderLocation(bor, lastLid, lastRid, currentLeave, lastReturnDate);
            General.EventHappened("displayShortToast", "Wrong Boarder Location Entered");
            General.RemoveListener("btn_back_clicked");
            General.EventHappened("ScreenChangeRequested", "defaultView");
        }
    }

    /**
     * Sets locID on every boarder in schoolData's list whose cid matches, not only on the object
     * that was moved.
     */
    private void updateLocation(int cid, int locID) {

        for (Boarder b : schoolData.getBoarderList()) {
            if (b.getCid() == cid) {
                b.setLid(locID);
            }
        }

    }

    /**
     * Starts scanner 4 listening one second later on a new one-shot Timer thread; it does nothing
     * while scanning is closed or before the controller exists. Called by the periodic restart,
     * InitKiosk, initFPController and the controller's init and listen messages.
     */
    public void startFingerPrint() {
        if (openFingerPrint) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // this code will be executed after 1 second
                    if (fp4Controller != null)
                        fp4Controller.startListen();
                }
            }, 1000);
        }
    }

    /**
     * Stops scanner 4 listening at once; skipped while scanning is closed or before the controller
     * exists.
     */
    public void stopFingerPrint() {
        if (openFingerPrint) {
            if (fp4Controller != null)
                fp4Controller.stopListen();
        }
    }

    /**
     * Stops every scanner type, the periodic restart and the roll-call poll. It then brings this
     * task back to the front so the kiosk stays on screen; moveTaskToFront needs the REORDER_TASKS
     * permission.
     */
    @Override
    protected void onPause() {
        // Scanner 1 events are dropped from here until onResume sets this again.
        processingFingerprints = false;
        if (Common.fpScanner == 1) {
            OrigFBController.StopListen();
        } else if (Common.fpScanner == 2) {
            USBFPController.StopListen();
        }
        Log.e("TAG", "pause");
        stopFingerPrint();
        ActivityManager mngr = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        if (mngr != null) {
            Objects.requireNonNull(mngr).moveTaskToFront(getTaskId(), 0);
        }
        // Removes the periodic restart that onResume posted.
        closeFingerPrint();
        // The roll-call poll is cancelled and cleared, so the next onResume starts one fresh
        // timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();

    }

    /**
     * Runs the restart runnable right away on the main looper; it then reschedules itself every
     * rebootPeriod.
     */
    private void rebootFingerPrint() {

        handler.post(runnableCode);
    }

    private void closeFingerPrint() {

        Log.e("TAG", "Close REBOOT");
        handler.removeCallbacks(runnableCode);

    }

    /**
     * Sets two weekly alarms for each flagged weekday: StopFingerPrintReceiver at the start time
     * and StartFingerPrintReceiver at the end time, the same window setupFingerPrintSchedule
     * applies to the present moment. Example: with 00:00 to 08:00 and key_monday set, Monday's
     * stop alarm fires at 00:00 and its start alarm at 08:00, each repeating weekly.
     */
    public void checkFingerPrintSchedule() {
        // Every day's alarms are cancelled first, so a day no longer flagged loses its alarms.
        cancelAlarm();
        String startTime = Hawk.get("key_start_time", "00:00");
        String endTime = Hawk.get("key_end_time", "08:00");
        String[] scheduleStartTimeArray = startTime.split(":");
        String[] scheduleEndTimeArray = endTime.split(":");

        //Get start and end time
        int startHour = Integer.valueOf(scheduleStartTimeArray[0]);
        int startMinute = Integer.valueOf(scheduleStartTimeArray[1]);
        int endHour = Integer.valueOf(scheduleEndTimeArray[0]);
        int endMinute = Integer.valueOf(scheduleEndTimeArray[1]);

        if (Hawk.get("key_monday", false)) {
            disableFingerPrint(Calendar.MONDAY, startHour, startMinute);
            enableFingerPrint(Calendar.MONDAY, endHour, endMinute);
        }
        if (Hawk.get("key_tuesday", false)) {
            disableFingerPrint(Calendar.TUESDAY, startHour, startMinute);
            enableFingerPrint(Calendar.TUESDAY, endHour, endMinute);
        }
        if (Hawk.get("key_wednesday", false)) {
            disableFingerPrint(Calendar.WEDNESDAY, startHour, startMinute);
            enableFingerPrint(Calendar.WEDNESDAY, endHour, endMinute);
        }
        if (Hawk.get("key_thursday", false)) {
            disableFingerPrint(Calendar.THURSDAY, startHour, startMinute);
            enableFingerPrint(Calendar.THURSDAY, endHour, endMinute);
        }
        if (Hawk.get("key_friday", false)) {
            disableFingerPrint(Calendar.FRIDAY, startHour, startMinute);
            enableFingerPrint(Calendar.FRIDAY, endHour, endMinute);
        }
        if (Hawk.get("key_saturday", false)) {
            disableFingerPrint(Calendar.SATURDAY, startHour, startMinute);
            enableFingerPrint(Calendar.SATURDAY, endHour, endMinute);
        }
        if (Hawk.get("key_sunday", false)) {
            disableFingerPrint(Calendar.SUNDAY, startHour, startMinute);
            enableFingerPrint(Calendar.SUNDAY, endHour, endMinute);
        }
    }

    /**
     * Schedules the weekly StartFingerPrintReceiver alarm for one weekday at the window's end;
     * RTC_WAKEUP fires it even while the device sleeps.
     */
    public void enableFingerPrint(int day, int hour, int minute) {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 7 days = 604,800,000 ms, which still fits in an int.
        final int AlarmPeriod = 1000 * 60 * 60 * 24 * 7; //ONE WEEK between each execution as repeating alarm

        /* Schedule the pending intent on the AlarmManager */
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK stays within the current week, so a time already past is moved to
        // next week (AlarmManager would fire a past one at once). Seconds and milliseconds are
        // those of the current moment.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (!calendar.after(Calendar.getInstance())) calendar.add(Calendar.WEEK_OF_YEAR, 1);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmPeriod, fingerPrintIntent(StartFingerPrintReceiver.class, day));
        Log.e("Schedule", "enable--> " + day + "-" + hour + "-" + minute);
    }

    /**
     * Same calculation as enableFingerPrint, for the StopFingerPrintReceiver alarm at the window's
     * start.
     */
    public void disableFingerPrint(int day, int hour, int minute) {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        final int AlarmPeriod = 1000 * 60 * 60 * 24 * 7; //ONE WEEK between each execution as repeating alarm

        /* Schedule the pending intent on the AlarmManager */
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (!calendar.after(Calendar.getInstance())) calendar.add(Calendar.WEEK_OF_YEAR, 1);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmPeriod, fingerPrintIntent(StopFingerPrintReceiver.class, day));
        Log.e("Schedule", "disable--> " + day + "-" + hour + "-" + minute);
    }

    /**
     * Cancels both alarms for every weekday, Sunday (1) to Saturday (7). Cancelling matches on the
     * same receivers and request codes that fingerPrintIntent builds, so an alarm that was never
     * set is simply not found.
     */
    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            am.cancel(fingerPrintIntent(StartFingerPrintReceiver.class, day));
            am.cancel(fingerPrintIntent(StopFingerPrintReceiver.class, day));
        }
    }

    /** One PendingIntent per receiver and day, so each flagged day keeps its own weekly alarm. */
    private PendingIntent fingerPrintIntent(Class<?> receiver, int day) {
        // Request codes 11 to 17 start and 21 to 27 stop, one per weekday; Monday (2) gives 12 and
        // 22. With flags 0, a matching existing PendingIntent is returned instead of a new one.
        return PendingIntent.getBroadcast(this, (receiver == StartFingerPrintReceiver.class ? 10 : 20) + day, new Intent(this, receiver), 0);
    }

    public SchoolData getSchoolData() {
        return schoolData;
    }
}
