/*
 * Runs the app from its launcher entry under Robolectric with native graphics. Each step builds
 * the next activity from the intent the previous one started, and the steps repeat until
 * MainActivity is up. The screen is then rendered to a PNG and its visible texts are printed depth
 * first.
 */
package com.bradetro.zunyi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.zunyi.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test that `mvn test` runs): plays the host's part. It starts the backend
 * stand-in, launches the manifest's launcher activity, follows the activities it starts until
 * MainActivity shows, lets the loads finish, writes target/launch.png and prints the texts on
 * screen. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    static {
        // A static initializer starts the backend once, when the class loads, before the test
        // method runs.
        BackendServer.start();
    }

    @Test
    public void launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent names the manifest's launcher activity; its class is loaded by name
        // and built with that intent.
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        while (!(activity instanceof MainActivity)) {
            Activity from = activity;
            // waitFor runs the main looper until this activity has started another. peek leaves
            // the intent queued, and the get below removes it, so the next pass waits for a new
            // start.
            AppTestBase.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent next = shadowOf(from).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        AppTestBase.settle();
        // Settle, give background loads such as images time to finish, then settle again to run
        // what they posted back.
        Thread.sleep(1500);
        AppTestBase.settle();

        View root = activity.getWindow().getDecorView();
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at exactly the display size so the drawing fills the full-screen
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + ", written to " + png);
        printTexts(root);
        assertEquals(MainActivity.class, activity.getClass());
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped with all their children. Any TextView subclass,
        // buttons and edit fields included, is printed when its text is not empty.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
