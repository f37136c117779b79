package com.taldavex.smarttrend;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.taldavex.smarttrend.fragment.google.GoogleTabs;
import com.taldavex.smarttrend.fragment.instagram.InstagramGallery;
import com.taldavex.smarttrend.fragment.twitter.TwitterTrends;
import com.taldavex.smarttrend.fragment.youtube.YouTubeTab;

/**
 * Launcher: one section at a time (Google, Twitter, YouTube, Instagram), switched by the tab strip.
 * Fragments that wait for a result call startActivityForResult on themselves, so FragmentActivity
 * already hands them their results.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Launches after which the rate prompt opens.
     */
    public static final int RATE_PROMPT_LAUNCH_COUNT = 10;

    private static final String KEY_SECTION = "section";

    // Same order as the sections in newSection
    private static final int[] SECTION_NAMES = {
            R.string.main_tab_google, R.string.main_tab_twitter, R.string.main_tab_youtube, R.string.main_tab_instagram
    };

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolBar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (int name : SECTION_NAMES) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        // The fragment manager restores the shown section itself; only the strip needs its position back.
        if (savedInstanceState != null) {
            tabLayout.getTabAt(savedInstanceState.getInt(KEY_SECTION)).select();
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (savedInstanceState == null) {
            showSection(0);
            // Every start counts, the prompt opens only while it is still wanted.
            if (RateSettings.countLaunch(this) >= RATE_PROMPT_LAUNCH_COUNT && RateSettings.isShowStatus(this)) {
                startActivity(new Intent(this, RatePromptActivity.class));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SECTION, tabLayout.getSelectedTabPosition());
    }

    /**
     * Replaces the shown section, so only its menu items (the shared "more") are attached.
     */
    private void showSection(int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newSection(position)).commit();
    }

    private Fragment newSection(int position) {
        switch (position) {
            case 1:
                return TwitterTrends.newInstance();
            case 2:
                return YouTubeTab.newInstance();
            case 3:
                return InstagramGallery.newInstance();
            default:
                return GoogleTabs.newInstance();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
