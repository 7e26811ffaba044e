/*
 * Shows the kiosk's idle screen with the school's name, logo, background and the user name from
 * Hawk, and feeds card reads from a serial reader to KioskActivity. When the school's flags allow
 * it, the screen shows a QR code that encodes the location id and a code picked from a list
 * fetched from the server. Each code is chosen against a copy of the server clock that this
 * fragment ticks forward once a second. One main-thread handler drives both the clock and the QR
 * rebuilds, and onDestroyView clears it. Tapping the logo slides the QR code away and opens the
 * menu.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.ReceiveDataListener;
import android_serialport_api.SerialPortPlus;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Utils;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.data.QrResponse;
import au.com.miritra.biopad.bp800.objects.QR;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.orhanobut.hawk.Hawk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Implementing ReceiveDataListener lets the SerialPortPlus created in onCreateView call
 * receiveData and onError on this fragment.
 */
public class HeadlessKioskFragment extends Fragment implements ReceiveDataListener {

    /**
     * Set in onAttach and cast to KioskActivity wherever the activity is called, so the host must
     * be a KioskActivity.
     */
    private Context mContext;
    private SerialPortPlus serialPortPlus;

    /**
     * Server time parsed in getTimes, then advanced one second per second by a handler runnable.
     * It stays null until a response parses, and initQrCode does nothing while it is null.
     */
    private Date qrServerTime;
    /**
     * Delay in milliseconds between QR rebuilds, used for both the first post and each repost.
     */
    private int refreshRate = 9970;
    /**
     * Each inner list holds a code at index 0 and its expiry time string at index 1, in sdf's
     * pattern.
     */
    private ArrayList<ArrayList<String>> QRCodes;
    /**
     * Makes the logo animation's end open the menu only once per view creation.
     */
    private Boolean isClicked;
    private ImageView imgQrCode, imgSchoolLogo;
    private SchoolData schoolData;
    private QR qrInfo;
    /**
     * Runs the QR rebuilds and the server clock on the UI thread; both stop when the view goes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by getTimes and initQrCode, so the server time and the expiry strings must both use
     * this pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_headless_kiosk, container, false);

        TextView txtUsername = layout.findViewById(R.id.textView15);
        TextView txtHlSchoolname = layout.findViewById(R.id.txt_hl_schoolname);
        imgSchoolLogo = layout.findViewById(R.id.img_school_logo);
        ImageView imageBackground = layout.findViewById(R.id.imageBackground);
        TextView biopadVersion = layout.findViewById(R.id.biopadVersion);
        imgQrCode = layout.findViewById(R.id.imgQrCode);

        biopadVersion.setText(getString(R.string.version, Utils.version_name));

        // The host must be a KioskActivity. requireNonNull fails fast if the fragment is not
        // attached.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        qrInfo = schoolData.getQr();

        if (schoolData.getReachInfo().getSchoolName() != null) {
            // The school name can hold "%20" in place of spaces, so they are turned back into
            // spaces for display.
            txtHlSchoolname.setText(schoolData.getReachInfo().getSchoolName().replace("%20", " "));
        }
        txtUsername.setText((CharSequence) Hawk.get(Preferences.key_userName));

        UtilsPhoto.loadSchoolLogo(getActivity(), schoolData.getReachInfo(), schoolData.getAssets(), imgSchoolLogo);
        UtilsPhoto.loadSchoolBackground(getActivity(), schoolData.getReachInfo(), schoolData.getAssets(), imageBackground);

        //Hide menu in KioskActivity
        General.EventHappened("hideLeftFrame", "true");

        //Card Reader Setup
        serialPortPlus = new SerialPortPlus(this);
        // Reset with each new view, so the first logo animation of this view opens the menu again.
        isClicked = false;

        //QR Code
        if (schoolData.getReachInfo().getHeadlessBiopad() != null) {

            // A headless pad ("1") needs qrHeadBioPad "1", and any other value needs qrStdBioPad
            // "1". If neither holds, the QR view keeps its inflated visibility and no rebuilds or
            // fetch start.
            if ((schoolData.getReachInfo().getHeadlessBiopad().equals("1") && qrInfo.getQrHeadBioPad() != null && qrInfo.getQrHeadBioPad().equals("1")) ||
                    (!schoolData.getReachInfo().getHeadlessBiopad().equals("1") && qrInfo.getQrStdBioPad() != null && qrInfo.getQrStdBioPad().equals("1"))) {

                imgQrCode.setVisibility(View.VISIBLE);

                // The handler is on the UI thread, so each rebuild runs there. The runnable
                // reposts itself every refreshRate ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initQrCode();
                        handler.postDelayed(this, refreshRate);
                    }
                }, refreshRate);

                // Starts the one fetch of server time and codes. Rebuilds that run before it
                // answers return early because qrServerTime is still null.
                getTimes();

            }
        } else {
            // Only a null headless flag reaches here. A non-null flag with the QR options off
            // leaves the visibility as inflated.
            imgQrCode.setVisibility(View.GONE);
        }

        imgSchoolLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the QR image down 1000 px over 500 ms after a 200 ms delay. The listener
                // then shows and hides it around the move.
                imgQrCode.animate().translationYBy(1000).setDuration(500).setStartDelay(200).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        // Repeats the visibility test from onCreateView, so the slide is seen only
                        // when QR display is enabled.
                        if (schoolData.getReachInfo().getHeadlessBiopad() != null && (schoolData.getReachInfo().getHeadlessBiopad().equals("1") &&
                                qrInfo.getQrHeadBioPad() != null && qrInfo.getQrHeadBioPad().equals("1") ||
                                !schoolData.getReachInfo().getHeadlessBiopad().equals("1") && qrInfo.getQrStdBioPad() != null &&
                                        qrInfo.getQrStdBioPad().equals("1"))) {
                            imgQrCode.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imgQrCode.setVisibility(View.GONE);

                        // A second tap still hides the code, but it does not call
                        // handleMenuSelection again.
                        if (!isClicked) {
                            ((KioskActivity) mContext).handleMenuSelection("menu");
                            isClicked = true;
                        }

                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Removes both the QR rebuild runnable and the clock runnable, since both were posted to
        // this handler. Without this they would keep running against a gone view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Shows the activity's left frame again, undoing the hide done in onCreateView.
        General.EventHappened("hideLeftFrame", "false");
        // The reader was started with this fragment as its listener, so it is stopped when the
        // fragment ends.
        serialPortPlus.stopReceiveData();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void receiveData(final String rfidID) {
        // Runs the toast and the CardScanned call on the UI thread. Nothing happens if the
        // activity is gone or finishing.
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, rfidID + "", Toast.LENGTH_LONG).show();
                    ((KioskActivity) mContext).CardScanned(rfidID);
                }
            });
        }
    }

    @Override
    public void onError(final int errorID) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // errorID is used as a string resource id, so the reader's error codes must be
                    // resource ids.
                    String error = getString(errorID);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result is not a barcode scan, and those results go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                String[] params = scanResult.getContents().split("::");
                // Requires exactly three "::" parts: type, numeric id and payload. Types other
                // than "1" and "3" are ignored. A non-numeric id is reported as corrupt data too.
                if (params.length != 3) {
                    Toast.makeText(getContext(), "ERROR [QR01]: Got the scan but it's corrupt data!", Toast.LENGTH_LONG).show();
                } else {
                    String qrType = params[0];

                    try {
                        switch (qrType) {
                            case "1":
                                ((KioskActivity) getActivity()).QrScan(Integer.parseInt(params[1]), params[2], false);
                                break;
                            case "3":
                                ((KioskActivity) getActivity()).QrScan(Integer.parseInt(params[1]), params[1] + "::" + params[2], true);
                                break;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "ERROR [QR01]: Got the scan but it's corrupt data!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Non-scan results continue through the normal Fragment handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void getTimes() {

        String baseURl = Hawk.get(Preferences.key_school_baseurl);
        String authToken = Hawk.get(Preferences.key_school_token);
        // Falls back to this zone name when the school data holds no timezone.
        String TimeZone = "Australia/Perth";
        if (schoolData.getReachInfo().getTimezone() != null) {
            TimeZone = schoolData.getReachInfo().getTimezone();
        }

        RetrofitClient.getInstance(getContext(), baseURl).createBaseApi().qrCode(
                authToken, TimeZone, new BaseSubscriber<QrResponse>(getContext(), false) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        // Failures are only logged, so the clock never starts and no QR code is
                        // drawn.
                        MyLog.Error("onError: " + e);
                    }

                    @Override
                    public void onNext(QrResponse response) {
                        try {
                            // A parse failure leaves qrServerTime unchanged, which for the first
                            // response means null, so no clock and no QR image.
                            qrServerTime = sdf.parse(response.getUtc());
                            MyLog.Error("qrServerTime: " + response.getUtc());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Starts at once with delay 0, then adds one second every 1000 ms, so the
                        // stored time follows the server clock and not the device clock.
                        if (qrServerTime != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    qrServerTime = addSeconds(qrServerTime);
                                    handler.postDelayed(this, 1000);
                                }
                            }, 0);
                        }

                        // The codes are stored before the first rebuild, so that rebuild and every
                        // later one read the fresh list.
                        QRCodes = response.getCodes();
                        initQrCode();
                    }
                });
    }

    public void initQrCode() {
        Integer locID = schoolData.getMyInfoDetails().getLid();

        // Returns until getTimes has a parsed server time. The location id is read before this
        // check even when it returns.
        if (qrServerTime == null) {
            return;
        }

        String validCode = "";
        // Takes the first code whose expiry is after the server time, in list order. With server
        // time 10:00:00 and expiries 09:59:50, 10:00:10 and 10:00:20, the code at 10:00:10 wins.
        // Rows whose expiry fails to parse are skipped.
        if (!QRCodes.isEmpty()) {
            for (ArrayList<String> item : QRCodes) {
                Date codeDT = null;
                try {
                    codeDT = sdf.parse(item.get(1));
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
        // If no expiry is later than the server time, validCode stays empty and the QR still
        // encodes the location with an empty code.
        generateQrCode(locID, validCode);
    }

    private void generateQrCode(Integer locID, String validCode) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        QRCodeWriter writer = new QRCodeWriter();

        // Uses the same "::" layout that onActivityResult splits, with type "1", for example
        // "1::12::abc" for location 12 and code abc.
        String data = "1::" + locID + "::" + validCode;

        try {
            // Low error correction and a 1-module margin, scaled to a 300x300 matrix so it matches
            // the bitmap's size.
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 300, 300, hints);
            Bitmap ImageBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);

            int _bitMatrixWidth = bitMatrix.getWidth();
            int _bitMatrixHeight = bitMatrix.getHeight();
            for (int i = 0; i < _bitMatrixWidth; i++) {
                for (int j = 0; j < _bitMatrixHeight; j++) {
                    // Copies each matrix cell to one pixel, black for set cells and white
                    // otherwise.
                    ImageBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            if (ImageBitmap != null) {
                imgQrCode.setImageBitmap(ImageBitmap);
            } else {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new Date one second after the given one. Calendar handles minute, hour and day
     * rollover, so 23:59:59 becomes 00:00:00 of the next day.
     */
    private Date addSeconds(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, 1);
        return cal.getTime();
    }
}
