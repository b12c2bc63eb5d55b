/*
 * Boots the real application under Robolectric against a stub server, then walks the chain of
 * screens it opens by itself. start prepares the server and a running task. open builds each
 * screen and drains the main looper so the screen can start its successor. print walks the final
 * view tree.
 */
package com.fennera.tsu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubs.server.Server;

/**
 * Starts the app as the host does, with the replacement server running: the application class and
 * the launcher activity that the manifest names, then each screen the app opens by itself. Writes
 * the window of the screen it comes to as target/first-screen.png and prints the texts on it.
 * Not a test of the suite: run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        Server server = Server.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The shadow ActivityManager gets one running task whose top activity is the launcher,
            // as on a device where the app was just opened.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = launch.getComponent();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            System.out.println("Application " + app.getClass().getName() + ", server on http://127.0.0.1:" + server.port());

            Activity screen = open(launch);
            // Each getNextStartedActivity call consumes its intent, so the loop stops at the first
            // screen that starts no other.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                screen = open(next);
            }
            View window = screen.getWindow().getDecorView();
            // The window is laid out for 360 by 640 dp at xhdpi, twice the baseline density,
            // giving 720 by 1280 pixels; native graphics mode makes drawing produce real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File png = new File("target/first-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + screen.getClass().getName() + ", drawn in " + png.getAbsolutePath() + "; its texts:");
            print(window);
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("Opens " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible; idling then
        // runs posted work, so a screen that starts another from a handler has done so before the
        // caller checks.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, as it appears on screen.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
