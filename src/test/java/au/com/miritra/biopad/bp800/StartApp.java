package au.com.miritra.biopad.bp800;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in Robolectric as its host. It launches the manifest's
 * launcher activity, starts each activity that the app starts, prints each screen that shows and
 * saves a picture of the last one to -Dpicture (target/screen.png). -Dinput lists what a person
 * types and taps, in order: "viewId=text" fills a field, "viewId" taps a view. -Dseconds bounds the run.
 * Not a test: surefire's default includes skip it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {
    @Test public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Deque<String> input = new ArrayDeque<>(Arrays.asList(System.getProperty("input", "").split(",")));
        input.remove("");
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                continue;
            }
            if (!input.isEmpty()) {
                String[] step = input.peek().split("=", 2);
                View v = current.findViewById(app.getResources().getIdentifier(step[0], "id", app.getPackageName()));
                if (v != null) {
                    input.pop();
                    if (step.length == 2) ((TextView) v).setText(step[1]); else v.performClick();
                }
            }
            Thread.sleep(50);
        }
        View root = current.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        String picture = System.getProperty("picture", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("picture of the last screen: " + picture);
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + cls.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (controller.get() instanceof KioskActivity) {
            ((KioskActivity) controller.get()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle b) {
                    if (f.getId() == R.id.right_frame) System.out.println("screen: KioskActivity / " + KioskActivity.CurrentScreen);
                }
            }, false);
        }
        return controller.setup().get();
    }
}
