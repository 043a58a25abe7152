/*
 * Robolectric tests of MainActivity's shell: toolbar, bottom bar, drawer, ads setup, the VPN and
 * join dialogs, the offline case and the layout toggle. start() and dialogWith are shared with
 * HomeTest and UpcomingTest. Dialogs persist in ShadowDialog across starts within a test, so
 * lookups check isShowing, and ShadowDialog.reset is used where an earlier start's dialogs must be
 * forgotten. Preferences written by one start, such as the dialogs' don't-show flags, stay in
 * effect for later starts in the same test.
 */
package com.team.sportshype;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestFeed feed = new TestFeed();

    static MainActivity start() {
        // setup() runs the activity through create, start, resume and visible, so its start-up
        // dialogs and fetches have begun when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The showing dialog that holds the view with this id, or null. */
    static Dialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count, so a dialog that has been dismissed is never returned.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    @Test
    public void startShowsToolbarAndBottomBarWithHomeSelected() {
        MainActivity activity = start();

        // Masking with DISPLAY_SHOW_TITLE gives 0, meaning the toolbar shows no title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(activity.findViewById(R.id.btn_drawer_open).isShown());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_nev);
        Menu menu = bottom.getMenu();
        assertEquals("Home", menu.getItem(0).getTitle());
        assertEquals("Upcoming", menu.getItem(1).getTitle());
        assertEquals("About", menu.getItem(2).getTitle());
        assertEquals(R.id.nav_home, bottom.getSelectedItemId());
        // Home is both the selected bottom item and the fragment in the container at start.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Home);
    }

    @Test
    public void adsConfigShowsBannerAndLoadsInterstitial() throws Exception {
        // AdsManager's settings are static: a config with ads off clears what another test left.
        initAds("http://app-server.example/sportshype/off.json", "{\"ads_on\":false}", null);
        // The ads config the activity fetches on start, with every ad switch on.
        feed.put("http://app-server.example/sportshype/ads_control.json",
                "{\"ads_on\":true,\"banner_on\":true,\"interstitial_on\":true,\"startapp_app_id\":\"123\"}");

        MainActivity activity = start();

        // Waiting for the interstitial shows that the config was fetched and applied.
        TestFeed.waitFor(AdsManager::isInterstitialReady);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void bannerHiddenWhenAdsOffOrConfigFails() throws Exception {
        // A Banner made directly on the application context, with no attributes, so init can be
        // checked without an activity.
        Banner banner = new Banner(RuntimeEnvironment.getApplication(), null);
        // ads_on false still counts as a loaded config, yet it hides the banner and loads no
        // interstitial, even though banner_on and interstitial_on are true.
        assertEquals("loaded", initAds("http://app-server.example/sportshype/a.json",
                "{\"ads_on\":false,\"banner_on\":true,\"interstitial_on\":true,\"startapp_app_id\":\"1\"}", banner));
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(AdsManager.isInterstitialReady());

        // Made visible again so the next assertion proves that a failed config load hides the
        // banner.
        banner.setVisibility(View.VISIBLE);
        assertEquals("failed", initAds("http://app-server.example/sportshype/missing.json", null, banner));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Runs AdsManager.init on url, served with body unless it is null, and tells how it ended. */
    private String initAds(String url, String body, Banner banner) throws Exception {
        if (body != null) feed.put(url, body);
        // A one-element array, because the anonymous callback cannot assign a local variable
        // directly. A null body leaves the url unserved, which makes the load fail.
        String[] outcome = new String[1];
        AdsManager.init(RuntimeEnvironment.getApplication(), url, banner, new AdsManager.ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                outcome[0] = "loaded";
            }

            @Override
            public void onConfigFailed(String error) {
                outcome[0] = "failed";
            }
        });
        // If neither callback ever runs, waitFor fails after twenty seconds.
        TestFeed.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void vpnDialogShowsUntilDontShowAgainIsTickedAndAButtonCloses() {
        start();
        // The VPN dialog is the showing dialog that holds the chkDontShowAgain box.
        Dialog vpn = dialogWith(R.id.chkDontShowAgain);
        vpn.findViewById(R.id.btnLater).performClick();
        assertFalse(vpn.isShowing());

        // Later without the box ticked leaves the dialog showing on the next start.
        start();
        vpn = dialogWith(R.id.chkDontShowAgain);
        ((CheckBox) vpn.findViewById(R.id.chkDontShowAgain)).setChecked(true);
        vpn.findViewById(R.id.btnLater).performClick();

        // Forgets the dialogs of the first two starts, so the lookup below sees only the third
        // start's dialogs.
        ShadowDialog.reset();
        start();
        assertNull(dialogWith(R.id.chkDontShowAgain));
    }

    @Test
    public void vpnDownloadOpensStoreLinkAndCloses() {
        MainActivity activity = start();
        Dialog vpn = dialogWith(R.id.chkDontShowAgain);

        // Download opens a store page through ACTION_VIEW and dismisses the dialog.
        vpn.findViewById(R.id.btnDownload).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertFalse(vpn.isShowing());
    }

    @Test
    public void telegramJoinOpensChannelAndStopsTheDialog() {
        MainActivity activity = start();
        // The join dialog is the one holding btnJoin. It shows on every start until Join or Later
        // is pressed.
        Dialog telegram = dialogWith(R.id.btnJoin);

        telegram.findViewById(R.id.btnJoin).performClick();

        assertFalse(telegram.isShowing());
        assertEquals("https://t.me/example_channel", shadowOf(activity).getNextStartedActivity().getDataString());
        // After Join, a fresh start shows no join dialog.
        ShadowDialog.reset();
        start();
        assertNull(dialogWith(R.id.btnJoin));
    }

    @Test
    public void telegramLaterStopsTheDialog() {
        start();
        dialogWith(R.id.btnJoin).findViewById(R.id.btnLater).performClick();

        // Later stores this flag in the "AppPrefs" preferences. It is the same flag that keeps the
        // dialog from showing again.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .getBoolean("is_telegram_clicked", false));
    }

    @Test
    public void offlineHidesLayoutsAndOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's start-up check report offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainlayout).getVisibility());
        // The latest dialog is Internet_check's no-connection dialog with its Retry button.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void drawerButtonItemsAndBack() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View button = activity.findViewById(R.id.btn_drawer_open);

        // The button toggles the drawer. Each toggle needs settle, because the slide only finishes
        // when the clock moves.
        button.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        button.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        button.performClick();
        settle(drawer);
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // The profile item in the drawer switches the bottom bar to nav_search, shows
        // content_settings and closes the drawer.
        nav.getMenu().performIdentifierAction(R.id.drawer_item_profile, 0);
        settle(drawer);
        assertEquals(R.id.nav_search, ((BottomNavigationView) activity.findViewById(R.id.bottom_nev)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof content_settings);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        button.performClick();
        settle(drawer);
        // Back with the drawer open only closes the drawer. No exit dialog appears.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(dialogWith(R.id.btnYes));
    }

    @Test
    public void toggleMainLayoutShowsAndHides() {
        MainActivity activity = start();
        View layout = activity.findViewById(R.id.exampleLayout);

        // exampleLayout starts visible, and each call flips it between VISIBLE and GONE.
        activity.toggleMainLayout();
        assertEquals(View.GONE, layout.getVisibility());
        activity.toggleMainLayout();
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    /** Lets the drawer's slide run to its end: Robolectric draws no frames to drive it. */
    private static void settle(DrawerLayout drawer) {
        // Moves Robolectric's clock on by a second so the slide's time has passed, then
        // computeScroll applies the new position and idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
