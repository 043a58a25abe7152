/*
 * Robolectric tests of the Upcoming screen and the About screen, reached through the bottom bar.
 * Football and cricket feeds are built from match elements with dates relative to now, and the
 * rows' countdown texts, colors and calendar icons are checked. These cover days left, a live
 * hh:mm:ss timer, started and postponed matches, row reuse, timers stopping on leaving the screen,
 * and a non-English default locale.
 */
package com.team.sportshype;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp-tall screen, so every feed row is laid out and the child counts match the feed sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UpcomingTest {

    static final String FOOTBALL = "http://sportsfeed.example/sportshype/footballupcoming.json";
    static final String CRICKET = "http://sportsfeed.example/sportshype/cricketupcoming.json";

    @Rule
    public final TestFeed feed = new TestFeed();

    /** A feed element for a match at that time, in the feed's "yyyy-MM-dd" and "hh:mm a". */
    static String match(String team1, LocalDateTime at) {
        return match(team1, at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
    }

    /**
     * Empty strings for date and time give a match with no time, which shows as "Postponed". The
     * logo fields are always empty.
     */
    static String match(String team1, String date, String time) {
        return "{\"league\":\"League\",\"team1\":\"" + team1 + "\",\"team2\":\"Rivals\",\"matchDate\":\"" + date
                + "\",\"matchTime\":\"" + time + "\",\"leagueLogo\":\"\",\"team1Logo\":\"\",\"team2Logo\":\"\"}";
    }

    /** Opens the bottom bar's item and returns the activity's screen. */
    private static MainActivity select(int item) {
        MainActivity activity = MainActivityTest.start();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nev)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Upcoming screen that the bottom bar opened. */
    private static content_settings upcoming(MainActivity activity) {
        return (content_settings) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView list(content_settings upcoming, Class<?> tab) {
        // With two pages and ViewPager's default of one page kept off screen, both tab fragments
        // exist, so the Cricket list can be read before its tab is selected.
        for (Fragment fragment : upcoming.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static String countdown(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.countdownTextView)).getText().toString();
    }

    @Test
    public void upcomingShowsFootballAndCricketTabsWithTheirMatches() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        feed.put(FOOTBALL, "[" + match("Liverpool", now.plusDays(5)) + "," + match("Milan", "", "") + "]");
        feed.put(CRICKET, "[" + match("India", now.minusDays(2)) + "]");

        MainActivity activity = select(R.id.nav_search);
        content_settings upcoming = upcoming(activity);
        TabLayout tabs = upcoming.getView().findViewById(R.id.tabLayout);
        assertEquals("Football", tabs.getTabAt(0).getText());
        assertEquals("Cricket", tabs.getTabAt(1).getText());

        RecyclerView football = list(upcoming, FootballFragment.class);
        TestFeed.waitFor(() -> football.getChildCount() == 2);
        assertEquals("Liverpool", ((TextView) football.getChildAt(0).findViewById(R.id.team1Name)).getText().toString());
        // Five days ahead shows a whole-day count. An empty date shows "Postponed", and a match
        // two days past shows "MATCH STARTED".
        assertEquals("5 days left", countdown(football, 0));
        assertEquals("Postponed", countdown(football, 1));

        tabs.getTabAt(1).select();
        RecyclerView cricket = list(upcoming, CricketFragment.class);
        TestFeed.waitFor(() -> cricket.getChildCount() == 1);
        assertEquals("MATCH STARTED", countdown(cricket, 0));
    }

    @Test
    public void countdownRules() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // The four cases: started an hour ago, 36 hours ahead, 3 hours ahead, and a date and time
        // that cannot be read.
        feed.put(FOOTBALL, "[" + match("Started", now.minusHours(1)) + "," + match("DayAndHalf", now.plusHours(36))
                + "," + match("Soon", now.plusHours(3)) + "," + match("Unreadable", "2027-13-45", "25:99 XM") + "]");

        MainActivity activity = select(R.id.nav_search);
        content_settings upcoming = upcoming(activity);
        RecyclerView football = list(upcoming, FootballFragment.class);
        TestFeed.waitFor(() -> football.getChildCount() == 4);

        TextView started = football.getChildAt(0).findViewById(R.id.countdownTextView);
        assertEquals("MATCH STARTED", started.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.live_red), started.getCurrentTextColor());
        // A started match shows in live_red and hides its calendar icon.
        assertEquals(View.GONE, football.getChildAt(0).findViewById(R.id.iv_calendar).getVisibility());
        // 36 hours shows as 2 days, so a part day counts as a whole one.
        assertEquals("2 days left", countdown(football, 1));
        // Under a day shows a ticking hh:mm:ss timer, so the test waits for it. Three hours ahead,
        // minus the seconds the format drops and the time the wait moves the clock on, reads 02 or
        // 01 hours.
        TestFeed.waitFor(() -> countdown(football, 2).matches("0[12]:\\d\\d:\\d\\d"));
        // An unparsable date or time falls back to "Postponed" rather than failing.
        assertEquals("Postponed", countdown(football, 3));
    }

    @Test
    public void reusedRowOfAStartedMatchShowsAnUpcomingOneAsNew() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        feed.put(CRICKET, "[" + match("Started", now.minusHours(1)) + "," + match("Later", now.plusDays(5)) + "]");
        RecyclerView cricket = list(upcoming(select(R.id.nav_search)), CricketFragment.class);
        TestFeed.waitFor(() -> cricket.getChildCount() == 2);

        RecyclerView.ViewHolder reused = cricket.getChildViewHolder(cricket.getChildAt(0));
        // Binding the started match's holder to the upcoming match must reset what the started
        // state changed.
        cricket.getAdapter().bindViewHolder(reused, 1);

        TextView text = reused.itemView.findViewById(R.id.countdownTextView);
        assertEquals("5 days left", text.getText().toString());
        // The color is compared with a freshly bound upcoming row rather than a fixed value.
        assertEquals(((TextView) cricket.getChildAt(1).findViewById(R.id.countdownTextView)).getCurrentTextColor(),
                text.getCurrentTextColor());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.iv_calendar).getVisibility());
    }

    @Test
    public void leavingUpcomingStopsItsCountdowns() throws Exception {
        feed.put(CRICKET, "[" + match("Soon", LocalDateTime.now().plusMinutes(2)) + "]");
        MainActivity activity = select(R.id.nav_search);
        RecyclerView cricket = list(upcoming(activity), CricketFragment.class);
        TestFeed.waitFor(() -> cricket.getChildCount() == 1);
        TextView text = cricket.getChildAt(0).findViewById(R.id.countdownTextView);
        String shown = text.getText().toString();

        ((BottomNavigationView) activity.findViewById(R.id.bottom_nev)).setSelectedItemId(R.id.nav_home);
        // Three minutes is past the match's start, so a timer still running would have changed the
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        assertEquals(shown, text.getText().toString());
    }

    @Test
    public void feedTimesWithEnglishMarkersCountDownInAnyLocale() throws Exception {
        LocalDateTime later = LocalDateTime.now().plusDays(5);
        // put returns the rule, so calls chain.
        feed.put(FOOTBALL, "[" + match("Liverpool", later) + "]").put(CRICKET, "[" + match("India", later) + "]");
        Locale previous = Locale.getDefault();
        // The Korean default locale checks that the English AM and PM markers are still parsed. It
        // is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.KOREA);
        try {
            content_settings upcoming = upcoming(select(R.id.nav_search));
            RecyclerView football = list(upcoming, FootballFragment.class);
            RecyclerView cricket = list(upcoming, CricketFragment.class);
            TestFeed.waitFor(() -> football.getChildCount() == 1 && cricket.getChildCount() == 1);

            assertEquals("5 days left", countdown(football, 0));
            assertEquals("5 days left", countdown(cricket, 0));
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void aboutShowsTheAppName() {
        MainActivity activity = select(R.id.about);

        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(about instanceof About);
        // The first child of About's root view is the text with the app's name.
        assertEquals("SportsHype", ((TextView) ((ViewGroup) about.getView()).getChildAt(0)).getText().toString());
    }
}
