/*
 * The single test starts the feed proxy before it builds MainActivity, so the activity's first
 * requests already go through it. It then pumps the main looper until the match list shows rows,
 * or until 20 seconds have passed. It prints the visible texts and draws the window, dimmed, with
 * each showing dialog centred on top into a PNG.
 */
package com.team.sportshype;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import feedstub.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric hosts MainActivity, the feed stand-in serves the folder that
 * -Dfeed names (stubs/sample by default). Prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // start sets the proxy system properties, so it has to come before the activity sends any
        // request.
        new FeedServer(Paths.get(System.getProperty("feed", "stubs/sample"))).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMatches);
        long end = System.currentTimeMillis() + 20000;
        // Stops once the list has an adapter and at least one laid-out child, or after 20 s; a
        // timeout is not a failure, and the screenshot is still taken. The sleep gives background
        // network threads time to post their results.
        while (System.currentTimeMillis() < end && (list.getAdapter() == null || list.getChildCount() == 0)) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // About another second of idling (20 × 50 ms) for work that lands after the first rows.
        for (int i = 0; i < 20; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Alpha 100 of 255 black darkens the screen; it is drawn before the dialogs, so they stay
        // undimmed.
        canvas.drawColor(Color.argb(100, 0, 0, 0));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so those are skipped.
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            System.out.println("== Dialog");
            printTexts(view);
            canvas.save();
            // Centres the dialog: at w360dp xhdpi the screen is 720 px wide, so a 600 px dialog is
            // shifted by (720 − 600) / 2 = 60 px.
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // FileOutputStream throws if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so the walk stops there; views with
        // empty text print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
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
