/*
 * Builds the Upcoming screen: a ViewPager with two fixed pages, Football first and Cricket second,
 * tied to a TabLayout. The pager's adapter creates each page fragment on demand, and
 * setupWithViewPager makes one tab per page from the adapter's titles.
 */
package com.team.sportshype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The upcoming matches: a Football tab and a Cricket tab.
 */
public class content_settings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_settings, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager owns the page fragments, so they are removed along with this
        // screen. With this behavior only the shown page is resumed, and the page next to it stays
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives Cricket, so getItem, getCount and getPageTitle
                // must change together if a tab is added.
                return position == 0 ? new FootballFragment() : new CricketFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Football" : "Cricket";
            }
        });
        // The tab texts come from getPageTitle here, which is why the tabs read "Football" and
        // "Cricket".
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
