package com.team.sportshype;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TestFeed feed;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    @Test
    public void startShowsToolbarAndBottomBarWithHomeSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(activity.findViewById(R.id.btn_drawer_open).isShown());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_nev);
        Menu menu = bottom.getMenu();
        assertEquals("Home", menu.getItem(0).getTitle());
        assertEquals("Upcoming", menu.getItem(1).getTitle());
        assertEquals("About", menu.getItem(2).getTitle());
        assertEquals(R.id.nav_home, bottom.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Home);
    }
}
