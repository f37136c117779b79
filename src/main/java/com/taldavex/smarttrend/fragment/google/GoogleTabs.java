package com.taldavex.smarttrend.fragment.google;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavex.smarttrend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Google section: the daily and recent trends in two tabs.
 */
public class GoogleTabs extends Fragment {

    // The tab shown now; DailyTrends and RecentTrends read it to handle the shared menu.
    public static TabItem currentTab = TabItem.Daily;

    private List<Tab> tabs;

    public enum TabItem {
        Daily, Recent
    }

    public static GoogleTabs newInstance() {
        return new GoogleTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same order as TabItem
        tabs = new ArrayList<>();
        tabs.add(new Tab(R.string.google_tab_daily, DailyTrends.newInstance()));
        tabs.add(new Tab(R.string.google_tab_recent, RecentTrends.newInstance()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        currentTab = TabItem.values()[viewPager.getCurrentItem()];
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = TabItem.values()[position];
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    class Tab {

        int stringId;
        Fragment fragment;

        public Tab(int stringId, Fragment fragment) {
            this.stringId = stringId;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabs.get(position).stringId);
        }
    }
}
