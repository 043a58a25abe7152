/*
 * Robolectric tests of the Home screen. They serve a live match feed from a per-test local server,
 * start MainActivity and drive the match list. They check rows, refreshing, the error toasts, the
 * offline case, opening the player, the exit dialog and the notification permission flow. Shared
 * helpers such as startWithRows and LIVE are also used by PlayerActivityTest. Each test waits
 * through TestFeed.waitFor, because the feed answers arrive on other threads and land only when
 * the main looper runs.
 */
package com.team.sportshype;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The address the app fetches its live matches from. TestFeed.put stores a body under it.
     */
    static final String LIVE = "http://app-server.example/sportshype/live.json";
    /**
     * Two matches. The first has two links, the first of which carries a Referer header, and has
     * logo addresses. The second has an empty buttons array, which is the no-link case.
     */
    static final String MATCHES = "["
            + "{\"id\":\"1\",\"league\":\"Premier League\",\"leagueLogo\":\"http://logos.example/l.png\","
            + "\"team1\":\"Arsenal\",\"team2\":\"Chelsea\",\"logo1\":\"http://logos.example/a.png\",\"logo2\":\"http://logos.example/c.png\","
            + "\"buttons\":[{\"name\":\"Link 1\",\"url\":\"http://streams.example/one.m3u8\",\"headers\":{\"Referer\":\"http://streams.example/\"}},"
            + "{\"name\":\"Link 2\",\"url\":\"http://streams.example/two.m3u8\"}]},"
            + "{\"id\":\"2\",\"league\":\"IPL\",\"team1\":\"Mumbai\",\"team2\":\"Chennai\",\"buttons\":[]}]";

    /**
     * A new temporary folder and server for each test, stopped after it.
     */
    @Rule
    public final TestFeed feed = new TestFeed();

    /** Starts the app and waits until Home shows the rows of live.json. */
    static RecyclerView startWithRows(int rows) throws InterruptedException {
        // Waits until the RecyclerView has exactly that many laid-out children, so the feed must
        // hold that many matches.
        RecyclerView list = MainActivityTest.start().findViewById(R.id.recyclerViewMatches);
        TestFeed.waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts every live feed request in the server's log, so a test can compare counts taken
     * before and after an action.
     */
    private long liveRequests() {
        return feed.server.log.stream().filter(r -> r.startsWith("GET " + LIVE)).count();
    }

    @Test
    public void liveMatchesShowAsRowsWithLogos() throws Exception {
        feed.put(LIVE, MATCHES);

        RecyclerView list = startWithRows(2);

        View row = list.getChildAt(0);
        assertEquals("Premier League", text(row, R.id.leagueName));
        assertEquals("Arsenal", text(row, R.id.team1Name));
        assertEquals("Chelsea", text(row, R.id.team2Name));
        assertEquals("Mumbai", text(list.getChildAt(1), R.id.team1Name));
        // Once rows are shown, the loading animation view is gone.
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.lottieAnim).getVisibility());
        // Logo images load asynchronously, so the test waits until the first team's logo has been
        // requested from the server.
        TestFeed.waitFor(() -> feed.server.log.stream().anyMatch(r -> r.startsWith("GET http://logos.example/a.png")));
    }

    @Test
    public void pullingDownAndComingBackReload() throws Exception {
        feed.put(LIVE, MATCHES);
        // Built through a controller rather than start(), so that pause and resume can be driven
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewMatches);
        TestFeed.waitFor(() -> list.getChildCount() == 2);
        SwipeRefreshLayout swipe = list.getRootView().findViewById(R.id.swipeRefreshLayout);
        // The first load must finish its refresh, or the pull below would not start a new one. The
        // count is taken only after that.
        TestFeed.waitFor(() -> !swipe.isRefreshing());
        long before = liveRequests();

        // A drag from y 10 down to y 1500 in 75 steps of 20 pixels, far past the distance that
        // triggers a refresh.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1500; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
        assertTrue(swipe.isRefreshing());
        // The refresh starts at the end of the spinner's animation, which runs only in drawn frames.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // The private field is read by reflection, so renaming it in SwipeRefreshLayout makes
        // getDeclaredField throw here.
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(swipe)).onAnimationEnd(null);
        // The pull counts as a reload only when a new live request arrives after the count taken
        // above.
        TestFeed.waitFor(() -> liveRequests() > before);

        long afterPull = liveRequests();
        // Pausing and resuming alone must fetch the feed again.
        controller.pause().resume();
        TestFeed.waitFor(() -> liveRequests() > afterPull);
    }

    @Test
    public void failedLoadSaysServerLoadFailed() throws Exception {
        MainActivityTest.start();

        TestFeed.waitFor(() -> "Server Load Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineStartLoadsNoMatches() throws Exception {
        feed.put(LIVE, MATCHES);
        // With no active network, Internet_check reports offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivityTest.start();

        // Time for any request to reach the server before asserting that none came.
        TestFeed.runFor(1500);
        assertEquals(0, liveRequests());
    }

    @Test
    public void elementThatIsNotAnObjectGivesJsonParsingError() throws Exception {
        // A JSON array whose element is a number rather than an object.
        feed.put(LIVE, "[1]");
        MainActivityTest.start();

        TestFeed.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JSON parsing error: "));
    }

    @Test
    public void tappingAMatchOpensThePlayer() throws Exception {
        feed.put(LIVE, MATCHES);
        RecyclerView list = startWithRows(2);

        // The click goes to the clic_event view inside the row, not to the row itself.
        list.getChildAt(0).findViewById(R.id.clic_event).performClick();

        ShadowActivity activity = shadowOf((android.app.Activity) list.getContext());
        Intent intent = activity.getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("selectedMatchId"));
        // The whole match list travels with the intent, so the player can show the other matches.
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("allMatches")).size());
    }

    @Test
    public void matchWithoutLinkIsUnavailable() throws Exception {
        feed.put(LIVE, MATCHES);
        RecyclerView list = startWithRows(2);

        // The second match has no links, so the tap shows a toast and starts nothing.
        list.getChildAt(1).performClick();

        assertEquals("Sorry, this stream is currently unavailable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        MainActivity activity = MainActivityTest.start();

        // With the drawer closed, back on Home shows a dialog holding btnYes and btnNo instead of
        // leaving.
        activity.onBackPressed();
        Dialog exit = MainActivityTest.dialogWith(R.id.btnYes);
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Yes calls System.exit(0). This security manager turns that call into a
        // SecurityException, so the test JVM survives and can read the status from the message.
        // checkPermission allows everything else, including putting the old manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MainActivityTest.dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
            fail("Yes did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so a failed assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(previous);
        }
        // Yes finishes the activity before the exit call is reached.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionAskedThenSettingsWhenDeniedForGood() {
        MainActivity activity = MainActivityTest.start();
        // The permission alert appears on start without any user action.
        AlertDialog ask = findAlert("Notification Permission");

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted permission request run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // A denial is fed straight to the activity, which then offers the app's system settings
        // page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        findAlert("Enable Notifications").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:com.team.sportshype", intent.getDataString());
    }

    /**
     * Returns the first showing AlertDialog with exactly that title. If none matches, it throws an
     * AssertionError naming the title.
     */
    private static AlertDialog findAlert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + title);
    }
}
