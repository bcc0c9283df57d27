/*
 * Starts BackendStandIn before building MainActivity, so whatever the activity requests at
 * start-up finds a server. The test then pumps the main looper until the anchor list has an
 * adapter, forces a fresh measure and layout, and draws the decor view into a bitmap. That bitmap
 * is saved as a PNG, the visible texts are printed, and the backend is stopped.
 */
package com.my.banana;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: launches MainActivity under Robolectric with the backend stand-in
 * running, writes target/screens/home.png and prints the texts the home screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView anchors = activity.findViewById(R.id.m_anchor_lv);
        // Up to 100 rounds of 50 ms, about 5 s. Sleeping lets background threads progress, and
        // idle runs what they posted to the main looper. If the adapter never arrives, the loop
        // simply ends and the screenshot is still taken.
        for (int i = 0; i < 100 && anchors.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // Re-measures at the window's current size with EXACTLY specs, so content that arrived
        // during the wait is laid out before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Sized like the decor view; the configured screen is 360×720 dp, which is 720×1440 px at
        // xhdpi density 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/home.png");
        // Creates target/screens on the first run; on later runs mkdirs returns false and that
        // result is ignored.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Backend stand-in: " + backend.url());
        System.out.println("Screenshot: " + out.getAbsolutePath());
        System.out.println("The home screen shows:");
        printTexts(root);
        backend.stop();
    }

    /**
     * Depth-first in child order. A view that is INVISIBLE or GONE is skipped together with its
     * whole subtree. Every TextView subclass with non-empty text is printed, buttons and edit
     * fields included.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
