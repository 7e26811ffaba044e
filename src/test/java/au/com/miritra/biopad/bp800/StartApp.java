package au.com.miritra.biopad.bp800;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs the app in Robolectric as its host, as the device would. The main
 * looper's clock follows real time; the launcher activity starts with a BioMini reader plugged in;
 * each activity that the app starts is started, the one it covers is paused and stopped, and each
 * one that finishes is destroyed. It prints each screen, each dialog's message and each toast as they
 * show, and saves a picture of the last screen to -Dpicture (target/screen.png). -Dseconds bounds the
 * run. -Dinput lists what a person does, in order: "viewId=text" fills a field, "viewId" taps a view,
 * "viewId#N" taps item N of a list (a view is looked up in the showing dialog first, then in the
 * activity), "key:CODE" is a keyboard card reader typing CODE and Enter, "nfc:HEX" is an NFC tag
 * with those id bytes, "finger:FILE" puts a finger with that template on the reader ("finger:" lifts
 * it), "wait:N" lets N seconds pass.
 * Not a test: surefire's default includes skip it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {
    /** The task's activities, the current one last. */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @Test public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KioskTestBase.attachReader();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Deque<String> input = new ArrayDeque<>(Arrays.asList(System.getProperty("input", "").split(",")));
        input.remove("");
        int dialogs = 0, toasts = 0;
        long last = System.currentTimeMillis(), end = last + 1000 * Long.getLong("seconds", 15), waitEnd = 0;
        while (last < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++) {
                Dialog d = shown.get(dialogs);
                CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
                if (message != null) System.out.println("dialog: " + message);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount())
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            for (int i = open.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = open.get(i);
                if (!c.get().isFinishing()) continue;
                if (i == open.size() - 1) c.pause().stop();
                c.destroy();
                open.remove(i);
                if (i == open.size() && i > 0 && !open.get(i - 1).get().isFinishing()) open.get(i - 1).restart().resume();
            }
            if (!input.isEmpty() && now >= waitEnd && !open.isEmpty() && step(input.peek(), app)) {
                if (input.peek().startsWith("wait:")) waitEnd = now + 1000 * Long.parseLong(input.peek().substring(5));
                input.pop();
            }
            Thread.sleep(50);
        }
        if (open.isEmpty()) return;
        View root = open.get(open.size() - 1).get().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        String picture = System.getProperty("picture", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("picture of the last screen: " + picture);
    }

    /** Does one step of -Dinput in the current activity; false while its view isn't there yet. */
    private boolean step(String step, Application app) {
        ActivityController<? extends Activity> c = open.get(open.size() - 1);
        Activity a = c.get();
        if (step.startsWith("key:")) {
            KioskTestBase.keys(a, step.substring(4));
        } else if (step.startsWith("nfc:")) {
            byte[] id = new byte[(step.length() - 4) / 2];
            for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(step.substring(4 + 2 * i, 6 + 2 * i), 16);
            KioskTestBase.nfc(c, id);
        } else if (step.startsWith("finger:")) {
            if (step.length() > 7) System.setProperty("biomini.finger", step.substring(7)); else System.clearProperty("biomini.finger");
        } else if (!step.startsWith("wait:")) {
            String[] parts = step.split("=", 2), item = parts[0].split("#", 2);
            int id = app.getResources().getIdentifier(item[0], "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(item[0], "id", "android");
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id);
            if (v == null) return false;
            if (item.length == 2) {
                AdapterView<?> list = (AdapterView<?>) v;
                int n = Integer.parseInt(item[1]);
                if (list.getAdapter() == null || list.getAdapter().getCount() <= n) return false;
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
            } else if (parts.length == 2) ((TextView) v).setText(parts[1]);
            else v.performClick();
        }
        return true;
    }

    /** Starts this intent's activity over the current one, or brings an open one of its class to the front. */
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + cls.getSimpleName());
        if (!open.isEmpty()) open.get(open.size() - 1).pause().stop();
        for (ActivityController<? extends Activity> c : open) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && c.get().getClass() == cls && !c.get().isFinishing()) {
                open.remove(c);
                open.add(c.newIntent(intent).restart().resume());
                return;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (controller.get() instanceof KioskActivity) {
            ((KioskActivity) controller.get()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle b) {
                    if (f.getId() == R.id.right_frame) System.out.println("screen: KioskActivity / " + KioskActivity.CurrentScreen);
                }
            }, false);
        }
        open.add(controller.setup());
    }
}
