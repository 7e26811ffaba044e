/*
 * Runs a roll-call kiosk screen. It splits the school's boarders into a not-scanned list, for
 * those whose rid is zero, and an onLeave list of contact ids for the rest. A boarder moves into
 * the scanned list when a card read, fingerprint, serial-port RFID read or BoarderScanned event
 * identifies them. When a schedule is present, a one-second countdown runs to its end time and
 * then calls endARC, which posts a status for every boarder and returns to the default view. A QR
 * code can also be shown, rebuilt from server-supplied codes and a locally advanced copy of the
 * server clock. Every listener, handler callback, the timer and serial reception is set up in
 * onCreateView and torn down in onDestroyView, so the two must stay paired.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.ReceiveDataListener;
import android_serialport_api.SerialPortPlus;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Adapters.ARCAdapter;
import au.com.miritra.biopad.bp800.BO.ARCAttendanceItem;
import au.com.miritra.biopad.bp800.BO.ARCBoarder;
import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.BO.CardScanData;
import au.com.miritra.biopad.bp800.Card.GenericCardController1;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.FPMessage;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.IdentityPayload;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.data.QrResponse;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Groups;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.QR;
import au.com.miritra.biopad.bp800.objects.RollCallCategory;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import cn.com.pelnofen.fp.FingerprintImage;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.orhanobut.hawk.Hawk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

public class ArcFragment extends Fragment implements ReceiveDataListener {
    /**
     * Shared by getTimes and initQrCode to parse both the server time string and each code's
     * expiry string. It parses in the device's default time zone. BoarderScanned declares its own
     * local formatter that shadows this one.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ListView lvScanned, lvNotScanned;
    private Context mainCtx;
    /**
     * Holds the boarders marked present. After each scan it is re-sorted so the most recent scan
     * is first.
     */
    private ArrayList<ARCBoarder> scanned;
    /**
     * Holds the boarders with rid zero who have not scanned yet. Entries are removed by contact id
     * as scans arrive.
     */
    private ArrayList<ARCBoarder> notScanned;
    /**
     * Holds contact ids of boarders with a nonzero rid. They never enter either list, and endARC
     * reports them with status 3.
     */
    private ArrayList<Integer> onLeave;
    private ARCAdapter scannedAdapter;
    private ARCAdapter notScannedAdapter;
    private SchoolData schoolData;
    private TextView timeHours;
    private TextView timeMins;
    private TextView timeSecs;
    private ARCSchedule schedule;
    private LinearLayout lvLastFiveStudent;
    private ImageView imgQrCode;
    /**
     * Delay in milliseconds between QR image rebuilds by the self-rescheduling runnable in
     * onCreateView.
     */
    private int refreshRate = 9970;
    private SerialPortPlus serialPortPlus;
    /**
     * Filled from the server response. As initQrCode reads it, element 0 of each entry is the code
     * text and element 1 is its expiry in the yyyy-MM-dd HH:mm:ss format.
     */
    private ArrayList<ArrayList<String>> QRCodes;
    /**
     * Server clock as last parsed, then advanced by one second each second on the main handler.
     * Until it is set, initQrCode draws nothing.
     */
    private Date qrServerTime;
    private QR qrInfo;
    /**
     * Set by endARC before the attendance request, so later countdown ticks cannot send a second
     * request.
     */
    private Boolean isEndRollCallApi = false;
    /**
     * The countdown, the QR rebuilds and the server clock, and the scan listeners, all stopped or
     * removed when the view goes.
     */
    private Timer timer;
    /**
     * A main-looper handler that runs both the QR refresh runnable and the server-clock ticker.
     * Because of this, removeCallbacksAndMessages(null) in onDestroyView stops both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The exact listener instances are kept so onDestroyView can pass the same objects to the
     * controllers' remove methods. scanListener stays null when fpScanner is not 1.
     */
    private ThreadMessage cardListener;
    private FPMessage scanListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a KioskActivity. requireNonNull throws if the fragment has no activity
        // at this point.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        General.EventHappened("hideLeftFrame", "true");
        // The payload is cast to String and looked up as an identifier. Only exactly one match
        // marks a boarder present; zero or several matches only show a toast.
        General.AddListener("arc_card_scan_listener", "cardScanned", (eventName, payload) -> {
            ArrayList<Boarder> boarders = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), (String) payload);
            if (boarders.size() == 0) {
                General.EventHappened("displayShortToast", "No matching Boarders for this Card/Dongle");
            } else if (boarders.size() == 1) {
                BoarderScanned(boarders.get(0));
            } else {
                General.EventHappened("displayShortToast", "This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
            }
        });
        try{
            // Accepts either an IdentityPayload whose data is an Integer contact id, or a bare
            // Integer id. Any other payload type, or an id with no boarder, is ignored.
            General.AddListener("arc_boarder_scanned_listener", "BoarderScanned", new GeneralEvent() {
                @Override
                public void Callback(String eventName, Object payload) {

                    Boarder c = null;

                    if (payload instanceof IdentityPayload) {
                        IdentityPayload idp = (IdentityPayload) payload;

                        c = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), (Integer) idp.data);
                    } else if (payload instanceof Integer) {
                        c = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), (Integer) payload);
                    }

                    if (c != null) {
                        BoarderScanned(c);
                    }
                }
            });
        }catch (Exception e){
            Log.e("Exception ", "" + e.getMessage());
        }

        General.EventHappened("hideMenuItem", "btn_settings");
        General.EventHappened("hideMenuItem", "btn_menu");
        General.EventHappened("hideMenuItem", "btn_back");

        // The one-off back handler sends the kiosk back to the default view.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("ScreenChangeRequested", "defaultView");
            }
        });

        // Acts only while the kiosk's current screen is "arc". The hex, decimal and reversed-hex
        // forms are tried in that order, and the first form with exactly one match wins. For
        // example, hex matching 2 boarders and decimal matching 1 marks the decimal match. Hex 0,
        // decimal 2 and reversed 0 falls through to the multiple-assignment toast.
        GenericCardController1.AddListener(cardListener = new ThreadMessage() {
            @Override
            public void Payload(int message, Object data) {
                if (message == GenericCardController1.CARD_SCANNED && KioskActivity.CurrentScreen.equals("arc")) {

                    CardScanData csd = (CardScanData) data;
                    ArrayList<Boarder> contactsWithHaxaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.hexData);
                    ArrayList<Boarder> contactsWithDecaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.decData);
                    ArrayList<Boarder> contactsWithRevHexDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.revHexData);

                    if ((contactsWithHaxaDataIdentifier.size() == 0) && (contactsWithDecaDataIdentifier.size() == 0) && (contactsWithRevHexDataIdentifier.size() == 0)) {

                        General.EventHappened("shortToast", "No matching Boarders for this Card/Dongle");
                    } else if (contactsWithHaxaDataIdentifier.size() == 1) {
                        ArcFragment.this.BoarderScanned(contactsWithHaxaDataIdentifier.get(0));
                    } else if (contactsWithDecaDataIdentifier.size() == 1) {
                        ArcFragment.this.BoarderScanned(contactsWithDecaDataIdentifier.get(0));
                    } else if (contactsWithRevHexDataIdentifier.size() == 1) {
                        ArcFragment.this.BoarderScanned(contactsWithRevHexDataIdentifier.get(0));
                    } else {
                        General.EventHappened("shortToast", "This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
                    }
                }
            }
        });

        // The fingerprint listener is registered only when Common.fpScanner equals 1.
        if (Common.fpScanner == 1){
            OrigFBController.AddScanListener(scanListener = new FPMessage() {
                @Override
                public void Payload(String message, Object data) {

                    if (KioskActivity.CurrentScreen.equals("arc")) {
                        FingerprintImage fi = (FingerprintImage) data;
                        // A negative id means the print was not identified. Otherwise the id is
                        // looked up as an ident code string. A match plays beep2 and records the
                        // scan; anything else plays sadbeep. Each MediaPlayer releases itself when
                        // playback completes.
                        int bioneID = OrigFBController.IdentifyFingerprint(fi);
                        if (bioneID >= 0) {
                            Boarder c = UtilsSchool.getBoarderByIdentCodeID(schoolData.getBoarderList(), String.valueOf(bioneID));
                            if (c != null) {
                                MediaPlayer successSound = MediaPlayer.create(mainCtx, R.raw.beep2);
                                successSound.setOnCompletionListener(MediaPlayer::release);
                                successSound.start();
                                BoarderScanned(c);
                            } else {
                                MediaPlayer successSound = MediaPlayer.create(mainCtx, R.raw.sadbeep);
                                successSound.setOnCompletionListener(MediaPlayer::release);
                                successSound.start();
                            }
                        } else {
                            MediaPlayer successSound = MediaPlayer.create(mainCtx, R.raw.sadbeep);
                            successSound.setOnCompletionListener(MediaPlayer::release);
                            successSound.start();
                        }
                        // Called after every fingerprint handled on this screen, whether it
                        // matched or not.
                        OrigFBController.StopListenMusic();
                    }
                }
            });
        }

        View layout = inflater.inflate(R.layout.fragment_arc,
                container, false);

        // The static schedule is cleared once it is read below, so a later roll-call screen with
        // no new schedule gets no countdown.
        schedule = SchoolData.ARCSchedule;
        lvNotScanned = layout.findViewById(R.id.lvNotScanned);
        lvScanned = layout.findViewById(R.id.lvScanned);
        lvLastFiveStudent = layout.findViewById(R.id.lvLastFiveStudent);
        imgQrCode = layout.findViewById(R.id.imgQrCode);

        scanned = new ArrayList<ARCBoarder>();
        notScanned = new ArrayList<ARCBoarder>();
        onLeave = new ArrayList<>();

        for (Boarder c : schoolData.getBoarderList()) {
            if (c.getRid().intValue() == 0) {
                ARCBoarder b = new ARCBoarder();
                b.ContactID = c.getCid();
                b.Name = c.getF() + " " + c.getL();
                b.Photo = c.getPh();
                b.LocationId = c.getLid();
                b.ScanTime = null;
                notScanned.add(b);
            } else {
                onLeave.add(c.getCid());
            }
        }

        // The two adapters are created with the mode strings "First5" and "All", as the adapter
        // class expects them.
        scannedAdapter = new ARCAdapter(scanned, schoolData.getReachInfo(), schoolData.getLocationList(), mainCtx,"First5");

        notScannedAdapter = new ARCAdapter(notScanned, schoolData.getReachInfo(), schoolData.getLocationList(), mainCtx,"All");

        lvScanned.setAdapter(scannedAdapter);
        lvNotScanned.setAdapter(notScannedAdapter);

        if (schedule != null) {
            SchoolData.ARCSchedule = null;
            TextView txtRCCLabel = layout.findViewById(R.id.txtRCCLabel);

            timeHours = layout.findViewById(R.id.timeHours);
            timeMins = layout.findViewById(R.id.timeMins);
            timeSecs = layout.findViewById(R.id.timeSecs);
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            final Calendar cal = Calendar.getInstance();
            Log.d("scheduleTime", schedule.endTime + "");
            // One field is read as minutes; two or more fields are read as hours then minutes, and
            // seconds are ignored. For example, "1:30" gives 90 minutes in the ARC branch. A
            // non-numeric field throws NumberFormatException.
            String[] endTime = schedule.endTime.split(":");

            int endHour = 0;
            int endMinute = 0;
            if (endTime.length == 1) {
                endMinute = Integer.parseInt(endTime[0]);
            } else if (endTime.length >= 2) {
                endHour = Integer.parseInt(endTime[0]);
                endMinute = Integer.parseInt(endTime[1]);
            }
            /*
             * Check whether a URC started this roll call or a normal ARC
             * triggered it
             */
            if (KioskActivity.isStartedUrc) {
                // A URC end time is a clock time today and must have three fields (H:M:S). The roll
                // call ends at that time.
                Calendar calURC = Calendar.getInstance();
                // calURC starts from now, so only the time of day changes. If that time has
                // already passed today, the first tick ends the roll call at once.
                String[] endScheduleTime = schedule.endTime.split(":");
                int endScheduleHour = Integer.parseInt(endScheduleTime[0]);
                int endScheduleMinute = Integer.parseInt(endScheduleTime[1]);
                int endScheduleSecond = Integer.parseInt(endScheduleTime[2]);
                calURC.set(Calendar.HOUR_OF_DAY, endScheduleHour);
                calURC.set(Calendar.MINUTE, endScheduleMinute);
                calURC.set(Calendar.SECOND, endScheduleSecond);
                cal.setTime(calURC.getTime());
                txtRCCLabel.setText(schedule.rcatID + " - ENDING IN");
            } else {
                // The ARC end is relative to when the screen opens. For example, "0:45" adds 45
                // minutes to the current time.
                int totalEndMinutes = endMinute + (endHour * 60);
                cal.add(Calendar.MINUTE, totalEndMinutes);
                txtRCCLabel.setText("AUTO ROLLCALL" + " - " + schedule.rcatID + " - " + "ENDING IN");
            }
            final Date scheduleTime = cal.getTime();

            // Fires immediately and then every 1000 ms on the Timer's own thread. The view work
            // runs on the UI thread.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The tick is skipped while the fragment has no activity. The timer is
                    // cancelled when the view goes.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Calendar calNow = Calendar.getInstance();
                                Date currentTime = calNow.getTime();

                                // Splits the remaining milliseconds into fields. For example,
                                // 3,725,000 ms gives 1 h, 2 min and 5 s. Hours shown are only
                                // those left after whole days are taken out.
                                long different = scheduleTime.getTime() - currentTime.getTime();

                                long secondsInMilli = 1000;
                                long minutesInMilli = secondsInMilli * 60;
                                long hoursInMilli = minutesInMilli * 60;
                                long daysInMilli = hoursInMilli * 24;

                                long days = different / daysInMilli;
                                different = different % daysInMilli;

                                long elapsedHours = different / hoursInMilli;
                                different = different % hoursInMilli;

                                long elapsedMinutes = different / minutesInMilli;
                                different = different % minutesInMilli;

                                long elapsedSeconds = different / secondsInMilli;

                                // Once the current time passes the end, the timer stops and endARC
                                // runs, unless it has already run.
                                if (currentTime.after(scheduleTime)) {
                                    timer.cancel();
                                    if (!isEndRollCallApi)
                                        endARC();

                                } else {
                                    timeHours.setText(String.format("%02d", elapsedHours));
                                    timeMins.setText(String.format("%02d", elapsedMinutes));
                                    timeSecs.setText(String.format("%02d", elapsedSeconds));
                                }
                            }
                        });
                }
            }, 0, 1000);
        }
        /*QR code*/
        serialPortPlus = new SerialPortPlus(this);
        // qrInfo must be non-null whenever the headless flag is set, because it is dereferenced in
        // the check below.
        qrInfo = schoolData.getQr();
        if (schoolData.getReachInfo().getHeadlessBiopad() != null) {
            // The QR image is shown when the headless flag is "1" and qrHeadBioPad is "1", or when
            // the flag is anything else and qrStdBioPad is "1". It is hidden explicitly only when
            // the headless flag is null; otherwise it keeps the layout's visibility.
            if ((schoolData.getReachInfo().getHeadlessBiopad().equals("1") && qrInfo.getQrHeadBioPad() != null && qrInfo.getQrHeadBioPad().equals("1")) || (!schoolData.getReachInfo().getHeadlessBiopad().equals("1") && qrInfo.getQrStdBioPad() != null && qrInfo.getQrStdBioPad().equals("1"))) {
                imgQrCode.setVisibility(View.VISIBLE);

                /*Call QR code times api*/
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        initQrCode();
                        handler.postDelayed(this, refreshRate);
                    }
                };
                // The first rebuild waits one refreshRate, and the runnable then reposts itself.
                // getTimes draws the first image as soon as its response arrives.
                handler.postDelayed(runnable, refreshRate);
                getTimes();
            }
        } else {
            imgQrCode.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Set here, before onCreateView runs. The adapters and the fingerprint sounds use it.
        mainCtx = context;

        General.EventHappened("hideMenuItem", "btn_menu");
    }

    @Override
    public void onDestroyView() {
        // Undoes every registration made in onCreateView. The card-scan event is removed by event
        // name, while the boarder-scan listener is removed by its key. The handler purge stops
        // both the QR refresh and the server-clock ticker.
        General.RemoveListener("cardScanned");
        General.RemoveSpecificListener("arc_boarder_scanned_listener");
        GenericCardController1.RemoveListener(cardListener);
        OrigFBController.RemoveScanListener(scanListener);
        handler.removeCallbacksAndMessages(null);
        if (timer != null)
            timer.cancel();
        serialPortPlus.stopReceiveData();
        super.onDestroyView();
    }

    /**
     * Ignores a repeat scan by showing a dialog. Otherwise it records the scan time, re-sorts the
     * scanned list newest first, rebinds the scanned list with locations open to this boarder, and
     * removes the boarder from notScanned.
     */
    public void BoarderScanned(Boarder c) {

        boolean ok = true;

        for (ARCBoarder sc : scanned) {
            if (sc.ContactID == c.getCid().intValue()) {
                ok = false;
            }
        }

        if (ok) {
            // A 12-hour display format, for example "02:05:09 PM". It is local, not the shared
            // field.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");

            ARCBoarder b = new ARCBoarder();
            b.ContactID = c.getCid();
            b.Name = c.getF() + " " + c.getL();
            b.ScanTime = sdf.format(new Date());
            b.Photo = c.getPh();
            b.LocationId = c.getLid();
            b.ActualScanTime = new Date().getTime();
            scanned.add(b);

            // Sorts in descending time order: a later o1 returns -1 and moves ahead, so index 0 is
            // always the latest scan.
            Collections.sort(scanned, new Comparator<ARCBoarder>() {
                public int compare(ARCBoarder o1, ARCBoarder o2) {
                    if (o2.ActualScanTime < o1.ActualScanTime) {
                        return -1;
                    }
                    if (o1.ActualScanTime == o2.ActualScanTime) {
                        return 0;
                    }
                    return 1;
                }
            });

            // A fresh adapter is built for every scan, using the location list filtered by
            // getAccessibleLocation for this boarder.
            lvScanned.setAdapter(new ARCAdapter(scanned, schoolData.getReachInfo(), getAccessibleLocation(c), mainCtx,"First5"));
            scannedAdapter.notifyDataSetChanged();

            // Removing through the iterator avoids a ConcurrentModificationException. Every entry
            // with this contact id is removed.
            for (Iterator<ARCBoarder> itr = notScanned.iterator(); itr.hasNext(); ) {
                ARCBoarder x = itr.next();
                if (x.ContactID == c.getCid().intValue()) {
                    itr.remove();
                }
            }
            notScannedAdapter.notifyDataSetChanged();

            // The recent-scans panel is shown after the first accepted scan.
            lvLastFiveStudent.setVisibility(View.VISIBLE);
        } else {
            Common.customDialog(getActivity(), null, c.getF() + " " + c.getL() + " Already marked as present", false);
        }
    }

    /**
     * For a restricted location, the boarder must pass all four checks: year, house, flag and
     * group. In each restriction list, "-1" matches anyone. An empty list fails its check, so the
     * location is dropped. An unrestricted location, or any location when boarder is null, is kept
     * unless its id is 15.
     */
    private ArrayList<Loc> getAccessibleLocation(Boarder boarder) {
        ArrayList<Loc> locations = new ArrayList<>();
        boolean ok;
        for (Loc l : schoolData.getLocationList()) {

            if(boarder!=null && l.getRestrictions().hasRestriction){

                boolean goodHouse = false;
                boolean goodYear = false;
                boolean goodFlag = false;
                boolean goodGroup = false;

                // Flags are a comma-separated string. For example, "3,7" splits to ["3","7"].
                String[] fb = boarder.getFlags().split(",");

                String boarderYear = Integer.toString((boarder.getY()));
                String boarderHouse = Integer.toString((boarder.getH()));

                // Year and house compare as decimal strings. For example, year 10 matches the item
                // "10".
                for (String item : l.getRestrictions().getY()) {
                    if (item.equals("-1") || item.equals(boarderYear)) {
                        goodYear = true;
                        break;
                    }
                }

                for (String item : l.getRestrictions().getH()) {
                    if (item.equals("-1") ||item.equals(boarderHouse) ) {
                        goodHouse = true;
                        break;
                    }
                }

                // Any single restriction item found among the boarder's flags sets goodFlag. For
                // example, restriction ["5","7"] with flags "3,7" passes. The outer loop keeps
                // scanning, but goodFlag is never reset.
                for (String item : l.getRestrictions().getF()) {
                    if (item.equals("-1")) {
                        goodFlag = true;
                        break;
                    }
                    int flagMatchCount =0;
                    for (String fbItem : fb) {
                        if (item.equals(fbItem)) {
                            flagMatchCount ++;
                        }
                    }

                    if(flagMatchCount > 0){
                        goodFlag = true;
                    }
                }

                // A "-1" item sets goodGroup and moves on to the next item. The inner break leaves
                // only the group loop for the current item.
                for (String item : l.getRestrictions().getG()) {
                    if (item.equals("-1")) {
                        goodGroup = true;
                        continue;
                    }
                    for(Groups gp : boarder.getGrp() ){
                        String groupID = Integer.toString((gp.getGroupID()));
                        if(item.equals(groupID)){
                            goodGroup = true;
                            break;
                        }
                    }
                }

                // For example, year, house and flag pass but the boarder has no groups while G is
                // ["4"]: goodGroup stays false and the location is excluded.
                if(goodHouse && goodYear && goodFlag && goodGroup){
                    ok = true;
                } else {
                    ok = false;
                }

            } else{
                // Only reached for unrestricted locations or a null boarder. Location id 15 is
                // always left out here.
                if(l.getLocID()==15){
                    ok = false;
                }else{
                    ok = true;
                }
            }

            if(ok){
                locations.add(l);
            }
        }
        return locations;
    }

    /**
     * Builds one attendance item for every boarder. The default is status 4 with "Arc Absent", a
     * scan sets status 1, and onLeave sets status 3. The on-leave check runs last, so it wins over
     * a scan. The countdown, its only caller shown, exists only when schedule is non-null.
     */
    public void endARC() {
        // Set before any other work, so ticks that arrive while the request is in flight do not
        // send it again.
        isEndRollCallApi = true;
        // A URC run only clears its flag; an ordinary ARC shows the end toast.
        if (KioskActivity.isStartedUrc) {
            KioskActivity.isStartedUrc = false;

        } else {
            Common.ShortToast(mainCtx, "End of Arc");
        }

        ArrayList<ARCAttendanceItem> data = new ArrayList<>();
        for (Boarder c : schoolData.getBoarderList()) {
            ARCAttendanceItem aitem = new ARCAttendanceItem();
            aitem.cid = c.getCid();
            aitem.s = 4;
            aitem.n = "Arc Absent";
            for (ARCBoarder b : scanned) {
                if (b.ContactID == c.getCid().intValue()) {
                    aitem.s = 1;
                    aitem.n = "";
                }
            }
            for (Integer contactID : onLeave) {
                if (c.getCid() == contactID) {
                    aitem.s = 3;
                    aitem.n = "Arc On ConfigLeave";
                }
            }
            data.add(aitem);
        }
        // Holds the item id of the category whose label equals the schedule's rcatID. The last
        // match wins, and "0" is sent when none match.
        String rcatActualID = "0";
        for (RollCallCategory rcc : schoolData.getRollCallCategories()) {
            if (rcc.getLabel().equals(schedule.rcatID)) {
                rcatActualID = Integer.toString(rcc.getItemID());
            }
        }
        String baseURl = Hawk.get(Preferences.key_school_baseurl);
        // The base URL and token come from Hawk storage. Both success and error return to the
        // default view; an error also shows a connection dialog first.
        RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().saveAttendance(Hawk.get(Preferences.key_school_token).toString(), rcatActualID, new Gson().toJson(data),
                new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        Common.customDialog(getActivity(), null, "Error : Connection Lost", false);
                        General.EventHappened("ScreenChangeRequested", "defaultView");
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        General.EventHappened("ScreenChangeRequested", "defaultView");
                    }
                });
    }

    @Override
    public void receiveData(final String rfidID) {
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!rfidID.isEmpty()) {
                        ArrayList<Boarder> boarders = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), rfidID);
                        if (boarders.size() > 0) {
                            BoarderScanned(boarders.get(0));
                        } else {
                            General.EventHappened("displayShortToast", "No matching Boarders for this Card/Dongle");

                        }
                    }
                }
            });

    }

    @Override
    public void onError(final int errorID) {
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String error = getString(errorID);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Requests the code list and the server time once, passing the school's timezone. When reach
     * info has none, "Australia/Perth" is sent.
     */
    public void getTimes() {
        String baseURl = Hawk.get(Preferences.key_school_baseurl);
        String authToken = Hawk.get(Preferences.key_school_token);
        String TimeZone = "Australia/Perth";
        if (schoolData.getReachInfo().getTimezone() != null)
            TimeZone = schoolData.getReachInfo().getTimezone();


        RetrofitClient.getInstance(getContext(), baseURl).createBaseApi().qrCode(authToken, TimeZone, new BaseSubscriber<QrResponse>(getContext(), false) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                MyLog.Error("onError: " + e);
            }

            @Override
            public void onNext(QrResponse response) {
                MyLog.Error("onNext: " + response);
                try {
                    // The server time is parsed in the device's default zone. From then on a local
                    // handler adds 1 s every 1000 ms, so the kept time follows real time. If
                    // parsing fails, the previous qrServerTime stays in use.
                    qrServerTime = sdf.parse(response.getUtc());
                    MyLog.Error("qrServerTime: " + response.getUtc());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Starts the ticker that moves qrServerTime forward by one second each second, so
                // code expiry checks follow the server's clock.
                if (qrServerTime != null) {
                    final Runnable serverRunnable = new Runnable() {
                        @Override
                        public void run() {
                            qrServerTime = addSeconds(qrServerTime);
                            handler.postDelayed(this, 1000);

                        }
                    };
                    handler.postDelayed(serverRunnable, 0);
                }
                // Codes are stored before the immediate rebuild. Both assignments happen on the
                // main thread before any queued handler work runs.
                QRCodes = response.getCodes();
                initQrCode();
            }
        });
    }

    /**
     * Does nothing until the server time is known. It scans the codes in list order and takes the
     * first whose expiry is later than the server time. For example, with [A, 10:00:05] and [B,
     * 10:00:15] at 10:00:07, B is used. An entry whose date fails to parse is skipped. If none
     * qualify, the image is still drawn with an empty code.
     */
    public void initQrCode() {
        Integer cid = schoolData.getMyInfoDetails().getCid();
        if (qrServerTime == null) return;
        String validCode = "";
        if (!QRCodes.isEmpty()) {
            for (ArrayList<String> item : QRCodes) {
                try {
                    Date codeDT = sdf.parse(item.get(1));
                    if (validCode.isEmpty() && qrServerTime.before(codeDT)) {
                        MyLog.Error("qrServerTime: " + item.get(0) + "-->" + item.get(1));
                        MyLog.Error("qrServerTime: --------------------------------------------------------");
                        validCode = item.get(0);
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        generateQrCode(cid, validCode);
    }

    /**
     * Encodes "2::<cid>::<code>" at 300×300 with a one-module margin and low error correction. For
     * example, cid 123 and code "AB" give "2::123::AB". Each module is copied into an RGB_565
     * bitmap as black or white.
     */
    private void generateQrCode(Integer cid, String validCode) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        QRCodeWriter writer = new QRCodeWriter();
        String data = "2" + "::" + cid + "::" + validCode;

        try {
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 300, 300, hints);
            int width = 300;
            int height = 300;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) == true ? Color.BLACK : Color.WHITE);
                }
            }
            if (bitmap != null) {
                imgQrCode.setImageBitmap(bitmap);
            } else {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one second through Calendar, so field rollover is handled. For example, 10:00:59
     * becomes 10:01:00.
     */
    private Date addSeconds(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, 1);
        return cal.getTime();
    }
}
