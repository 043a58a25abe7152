/*
 * Robolectric tests of PlayerActivity, reached the way a user reaches it: Home is loaded from a
 * three-match feed, the first row is tapped, and Home's intent starts the player. They check which
 * link plays and with what headers, falling back to the next link, tapping links and other
 * matches, fullscreen, the play and pause buttons, and closing when no extras are given. A link
 * plays only if TestFeed serves something at its address, so leaving a link unserved makes it
 * fail.
 */
package com.team.sportshype;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Match 1 has an HLS link carrying a Referer header and an mp4 link. Match 2 has none. Match 3
     * has one DASH link.
     */
    static final String MATCHES = "["
            + "{\"id\":\"1\",\"league\":\"Premier League\",\"team1\":\"Arsenal\",\"team2\":\"Chelsea\",\"buttons\":["
            + "{\"name\":\"Link 1\",\"url\":\"http://streams.example/one.m3u8\",\"headers\":{\"Referer\":\"http://streams.example/\"}},"
            + "{\"name\":\"Link 2\",\"url\":\"http://streams.example/two.mp4\"}]},"
            + "{\"id\":\"2\",\"league\":\"IPL\",\"team1\":\"Mumbai\",\"team2\":\"Chennai\",\"buttons\":[]},"
            + "{\"id\":\"3\",\"league\":\"La Liga\",\"team1\":\"Barcelona\",\"team2\":\"Sevilla\",\"buttons\":["
            + "{\"name\":\"HD\",\"url\":\"http://streams.example/three.mpd\"}]}]";
    /**
     * A minimal HLS media playlist with one six-second segment.
     */
    static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nsegment.ts\n";

    @Rule
    public final TestFeed feed = new TestFeed();

    /** Opens match 1 as Home does on a tap of its row. */
    private PlayerActivity openFirstMatch() throws Exception {
        feed.put(HomeTest.LIVE, MATCHES);
        // Waits for all three rows, so the intent built below carries the full list.
        RecyclerView rows = HomeTest.startWithRows(3);
        rows.getChildAt(0).performClick();
        Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        // The intent that Home built is replayed into a new player activity.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private List<String> buttonTexts(PlayerActivity player) {
        LinearLayout buttons = player.findViewById(R.id.buttonsContainer);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private boolean requested(String url) {
        return feed.server.log.stream().anyMatch(r -> r.startsWith("GET " + url));
    }

    @Test
    public void playsLinkOneWithItsHeadersAndListsTheOthers() throws Exception {
        feed.put("http://streams.example/one.m3u8", PLAYLIST);
        PlayerActivity player = openFirstMatch();

        TestFeed.waitFor(() -> requested("http://streams.example/one.m3u8"));
        String request = feed.server.log.stream().filter(r -> r.startsWith("GET http://streams.example/one.m3u8")).findFirst().get();
        assertTrue(request.contains("Referer: http://streams.example/"));
        // Besides the match's own headers, the request carries a header that forbids caching.
        assertTrue(request.contains("Cache-control: no-cache, no-store, must-revalidate"));
        // A check mark marks the link now playing. The other-matches list holds every match except
        // the open one: 3 minus 1 gives 2.
        assertEquals(List.of("✔ Link 1", "Link 2"), buttonTexts(player));
        RecyclerView others = player.findViewById(R.id.recyclerViewOtherMatches);
        assertEquals(2, others.getAdapter().getItemCount());
    }

    @Test
    public void failedLinkMovesToTheNextThenAllFail() throws Exception {
        // Nothing is served for either link, so link 1 fails, link 2 is tried, and once every link
        // has failed a toast says so.
        PlayerActivity player = openFirstMatch();

        TestFeed.waitFor(() -> requested("http://streams.example/two.mp4"));
        assertEquals(List.of("Link 1", "✔ Link 2"), buttonTexts(player));
        TestFeed.waitFor(() -> "All links failed. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingALinkPlaysIt() throws Exception {
        feed.put("http://streams.example/one.m3u8", PLAYLIST);
        PlayerActivity player = openFirstMatch();

        ((LinearLayout) player.findViewById(R.id.buttonsContainer)).getChildAt(1).performClick();

        // The mark moves to the tapped link at once, before its request is seen.
        assertEquals(List.of("Link 1", "✔ Link 2"), buttonTexts(player));
        TestFeed.waitFor(() -> requested("http://streams.example/two.mp4"));
    }

    @Test
    public void tappingAnotherMatchOpensItUnlessItHasNoLink() throws Exception {
        PlayerActivity player = openFirstMatch();
        RecyclerView others = player.findViewById(R.id.recyclerViewOtherMatches);
        TestFeed.waitFor(() -> others.getChildCount() == 2);

        // Rows follow the feed order without match 1: match 2, which has no link, then match 3.
        others.getChildAt(0).performClick();
        assertEquals("Sorry, this stream is currently unavailable", ShadowToast.getTextOfLatestToast());
        others.getChildAt(1).performClick();

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("selectedMatchId"));
        // Opening another match finishes this player, so players do not stack up.
        assertTrue(player.isFinishing());
    }

    @Test
    public void fullscreenHidesTheRestUntilPressedAgainOrBack() throws Exception {
        PlayerActivity player = openFirstMatch();
        View fullscreen = player.findViewById(com.google.android.exoplayer2.ui.R.id.exo_fullscreen);
        // The views fullscreen must hide: the banner, the link bar and the other-matches list.
        int[] others = {R.id.startAppBanner, R.id.horizontalScrollView, R.id.recyclerViewOtherMatches};

        fullscreen.performClick();
        for (int id : others) assertEquals(View.GONE, player.findViewById(id).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // In fullscreen, back leaves fullscreen instead of closing the activity.
        player.onBackPressed();
        for (int id : others) assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
    }

    @Test
    public void playAndPauseButtonsDriveThePlayer() throws Exception {
        PlayerActivity player = openFirstMatch();
        PlayerView playerView = player.findViewById(R.id.playerView);

        // btn_pause and btn_play live in the PlayerView's controls and set playWhenReady on its
        // player.
        playerView.findViewById(R.id.btn_pause).performClick();
        assertFalse(playerView.getPlayer().getPlayWhenReady());
        playerView.findViewById(R.id.btn_play).performClick();
        assertTrue(playerView.getPlayer().getPlayWhenReady());
    }

    @Test
    public void withoutExtrasClosesAtOnce() {
        // Only create runs, so the activity ends itself while being created when no match extras
        // are given.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).create();

        assertTrue(controller.get().isFinishing());
    }
}
