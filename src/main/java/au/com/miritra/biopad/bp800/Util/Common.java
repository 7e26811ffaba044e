package au.com.miritra.biopad.bp800.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import au.com.miritra.biopad.bp800.BioPadApplication;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.R;

import com.google.gson.internal.LinkedTreeMap;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common {

    /**
     * Fingerprint driver: 1 OrigFBController, 2 USBFPController, 3 FP3Controller, 4 FPController
     * (BioMini). The sync and kiosk code always feed FPController's template store, so 4 is the
     * scanner in use.
     */
    public static int fpScanner = 4;

    // ---------------------------------------------------------------- dialogs and toasts

    /**
     * Runs now when already on the main thread, otherwise posts to it.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * A modal message dialog: only its button closes it.
     */
    public static void customDialog(Context ctx, String buttonText, String message) {
        customDialog(ctx, buttonText, message, true);
    }

    /**
     * One-button message dialog, callable from any thread. buttonText null means "OK". When modal
     * is false the dialog is a light notice that back or a tap outside also closes. A dialog needs
     * a live Activity; for any other context (application context, null, finishing activity) the
     * message is shown as a long toast instead.
     */
    public static void customDialog(final Context ctx, final String buttonText, final String message, final boolean modal) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
                    Toast.makeText(BioPadApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(ctx)
                        .setMessage(message)
                        .setPositiveButton(buttonText == null ? "OK" : buttonText, null)
                        .create();
                dialog.setCancelable(!modal);
                dialog.setCanceledOnTouchOutside(!modal);
                dialog.show();
            }
        });
    }

    /**
     * Asks for confirmation before opening the boarder identifier screen; "Yes" requests the
     * BoarderIdentifierFragment screen change.
     */
    public static void customDialogBorderIdentfier(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Boarder Identifier")
                        .setMessage("Open the boarder identifier screen?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                General.EventHappened("ScreenChangeRequested", "BoarderIdentifierFragment");
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    public static void ShortToast(final Context ctx, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void LongToast(final Context ctx, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The card-read beep (R.raw.beep2), played on the application context.
     */
    public static void MakeBeepSound() {
        MediaPlayer beep = MediaPlayer.create(BioPadApplication.getInstance(), R.raw.beep2);
        beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        beep.start();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- readers with defaults

    /**
     * Gson gives JSON numbers as Double, so any Number is read; numeric text is parsed too. A
     * missing, null or unreadable value gives def.
     */
    public static int getLinkedTreeMapInt(LinkedTreeMap map, String key, int def) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * A whole number (Gson's Double) reads without ".0", so 12.0 gives "12". Missing or null gives
     * def.
     */
    public static String getLinkedTreeMapString(LinkedTreeMap map, String key, String def) {
        Object value = map.get(key);
        if (value == null) {
            return def;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    public static int GetInt(JSONObject o, String key, int def) {
        return o.optInt(key, def);
    }

    /**
     * A missing key or a JSON null gives def.
     */
    public static String GetString(JSONObject o, String key, String def) {
        return o.isNull(key) ? def : o.optString(key, def);
    }

    /**
     * "#" is added when missing. Throws IllegalArgumentException on a colour that cannot be
     * parsed; callers then paint black.
     */
    public static int GetColour_FromString(String colour) {
        if (!colour.startsWith("#")) {
            colour = "#" + colour;
        }
        return Color.parseColor(colour);
    }

    // ---------------------------------------------------------------- Base64

    /**
     * Decodes a Base64 template; bad or null input gives an empty array.
     */
    public static byte[] GetByteArray_FromString(String data) {
        try {
            return Base64.decode(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String GetByteArray_AsString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_CLOSE);
    }

    /**
     * Image bytes (e.g. a PNG of the signature) as Base64 text.
     */
    public static String GetBitmap_AsString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_CLOSE);
    }

    // ---------------------------------------------------------------- dates

    public static Date AddTimeToDate(Date date, int calendarField, Integer amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(calendarField, amount);
        return cal.getTime();
    }

    /**
     * Inclusive at both ends.
     */
    public static boolean IsDateBetweenDates(Date start, Date end, Date now) {
        return !now.before(start) && !now.after(end);
    }

    /**
     * "HH:mm" as that time today; null when it cannot be parsed.
     */
    public static Date convertTimeToCurrentDate(String time) {
        Date parsed;
        try {
            parsed = new SimpleDateFormat("HH:mm").parse(time);
        } catch (ParseException e) {
            return null;
        }
        Calendar t = Calendar.getInstance();
        t.setTime(parsed);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" date into the school's format, written with tokens such as
     * "DD/MM/YYYY" or "MM/DD/YYYY". Text that cannot be parsed is returned unchanged.
     */
    public static String getDateStringFromDate(String dateTime, String reachDateFormat) {
        String pattern = reachDateFormat.replace("YYYY", "yyyy").replace("YY", "yy").replace("DD", "dd");
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            return new SimpleDateFormat(pattern).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
