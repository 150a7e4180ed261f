/*
 * Runs the app's cold start under Robolectric, with native graphics and a fixed 360 by 640 dp
 * xhdpi screen, and saves a PNG of whichever activity ends up in front. It reads the launcher
 * component from the package manager and builds that activity. It then moves the main looper on in
 * 100 ms steps until that activity asks to start another one, builds the new activity in its
 * place, and draws its decor view into a bitmap. Backend.start() runs before any activity is
 * built.
 */
package com.drasaza.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, with the backend stand-in running: the manifest's launcher activity, its
 * countdown run out, then the activity it opens. Prints which activity shows and saves a picture of its screen.
 * Not a test: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // Loads the native graphics on this thread before the app's image threads decode pictures.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the run follows the
        // manifest and no class name is written here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drasaza.market");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started: " + activity.getClass().getName());
        Intent next = null;
        // There are at most 100 rounds of 100 ms, up to ten seconds of simulated time. The loop
        // stops at the first started activity; if none appears, the launcher activity itself is
        // pictured.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // The condition turns true only once four seconds of wall-clock time have passed since
            // this line, so the screen is drawn after that wait.
            long settled = System.currentTimeMillis() + 4000;
            Backend.waitFor(() -> System.currentTimeMillis() > settled);
        }
        System.out.println("Showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi's factor of 2, the 360 by 640
        // dp screen gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screen.file picks the output path, with target/screen.png as the
        // default. A relative path resolves against the working directory, and the absolute form
        // is what gets printed.
        File file = new File(System.getProperty("screen.file", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
