package com.taldavex.smarttrend.fragment.google;

import android.support.v4.app.Fragment;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.fragment.TabsFragment;

/**
 * Google section: the daily and recent trends in two tabs.
 */
public class GoogleTabs extends TabsFragment {

    // The tab shown now; DailyTrends and RecentTrends read it to handle the shared menu.
    public static TabItem currentTab = TabItem.Daily;

    // Same order as the pages
    public enum TabItem {
        Daily, Recent
    }

    public GoogleTabs() {
        super(R.string.google_tab_daily, R.string.google_tab_recent);
    }

    public static GoogleTabs newInstance() {
        return new GoogleTabs();
    }

    @Override
    protected Fragment newPage(int position) {
        return position == 0 ? DailyTrends.newInstance() : RecentTrends.newInstance();
    }

    @Override
    protected void onTabShown(int position) {
        currentTab = TabItem.values()[position];
    }
}
