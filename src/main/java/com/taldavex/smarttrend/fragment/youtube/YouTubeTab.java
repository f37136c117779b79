package com.taldavex.smarttrend.fragment.youtube;

import android.support.v4.app.Fragment;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.fragment.TabsFragment;

/**
 * YouTube section: the popular and recent videos in two tabs.
 */
public class YouTubeTab extends TabsFragment {

    // The tab shown now; YouTubePopular and YouTubeRecent read it to handle the shared menu.
    public static TabItem currentTab = TabItem.Popular;

    // Same order as the pages
    public enum TabItem {
        Popular, Recent
    }

    public YouTubeTab() {
        super(R.string.youtube_tab_popular, R.string.youtube_tab_recent);
    }

    public static YouTubeTab newInstance() {
        return new YouTubeTab();
    }

    @Override
    protected Fragment newPage(int position) {
        return position == 0 ? YouTubePopular.newInstance() : YouTubeRecent.newInstance();
    }

    @Override
    protected void onTabShown(int position) {
        currentTab = TabItem.values()[position];
    }
}
