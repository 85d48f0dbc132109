/*
 * Boots the app on a 360×640dp xhdpi screen and fires the package's launch intent. It then follows
 * each activity started in turn, for at most ten hops, and keeps the last one that is not
 * finishing. It prints every visible, non-empty text in that screen's view tree and copies the
 * window's pixels into a PNG file. run() alternates moving the emulated clock forward with short
 * real sleeps, so that main-looper work and background threads can both make progress.
 */
package com.cyrito.dexter.cyrito;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's default includes skip it). Starts the
 * manifest's MAIN/LAUNCHER activity as the device would, follows the activities it starts, then
 * prints the screen that shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This resolves to null when the package has no launcher activity. In that case the loop
        // never runs and the AssertionError below fires.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // The cap of ten stops an endless chain, for example two activities that keep starting
        // each other.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            Activity started = InstrumentationRegistry.getInstrumentation().startActivitySync(intent);
            run();
            // A splash screen that starts the next activity and finishes itself is skipped here.
            // The last started activity still open becomes the one shown.
            if (!started.isFinishing()) shown = started;
            // This takes one queued start per hop. Any other activities started in the same hop
            // stay queued and are followed on later hops.
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (shown == null) throw new AssertionError("no activity stayed on screen");
        System.out.println("Resumed activity: " + shown.getClass().getName());
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);

        // The bitmap matches the decor view's laid-out size. Bitmap.createBitmap throws if either
        // side is zero.
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A one-element array lets the anonymous listener write the result. -1 is not one of
        // PixelCopy's result codes, so it means that no callback has arrived yet.
        final int[] result = {-1};
        PixelCopy.request(shown.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                result[0] = copyResult;
            }
        }, new Handler(Looper.getMainLooper()));
        // The callback is posted through a main-looper handler, so it only runs once run() idles
        // the looper.
        run();
        if (result[0] != PixelCopy.SUCCESS) throw new AssertionError("PixelCopy failed: " + result[0]);
        File png = new File("target/launch.png");
        // The parent directory is created so that the first run works before any target folder
        // exists.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    // Robolectric's clock moves only when idled; background executors need real time.
    private static void run() throws InterruptedException {
        // Thirty rounds move the emulated clock forward by 3 seconds, with about 0.3 seconds of
        // real time for other threads.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void printTexts(View view) {
        // shown: visible and at least partly on screen (a pager's neighbour pages are not)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // TextViews with empty text are skipped so that the output lists only text a user would
        // read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        // Children are visited depth-first in child order, so texts print in the same order as the
        // view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
