/*
 * Opens a two-tab pager of tweet lists for a trend passed in the intent. Both tabs query the
 * trend's query with the mixed result type; the first tab has no filter and the second uses the
 * image filter. The trend's name serves as the toolbar title and as the share text, and a footer
 * ad is shown below the pager. The tabs array, built once in onCreate, holds the fragment
 * instances. The adapter returns these fragments by position and takes each tab title from a
 * string resource, upper-cased.
 */
package com.taldavex.smarttrend.activity.twitter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SharableActivity;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.fragment.twitter.TweetList;
import com.taldavex.smarttrend.model.twitter.trends.place.Trend;
import com.taldavex.smarttrend.util.AdMobUtil;

import java.util.Locale;

public class TabTweetList extends SharableActivity {

  public static final String INTENT_KEY_ACCESS_TOKEN = "access_token";
  public static final String INTENT_KEY_TREND = "trend";
  SectionsPagerAdapter mSectionsPagerAdapter;

  ViewPager mViewPager;

  private Tab[] tabs;
  private Trend trend;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tab_tweet_list);
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    AccessToken accessToken = (AccessToken) getIntent().getSerializableExtra(INTENT_KEY_ACCESS_TOKEN);
    // The trend must be present, because its name and query are read right away.
    trend = (Trend) getIntent().getSerializableExtra(INTENT_KEY_TREND);
    Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(toolBar);
    if(getSupportActionBar() != null) {
      getSupportActionBar().setTitle(trend.getName());
    }

    // Each tab's fragment is created once here; FragmentPagerAdapter calls getItem only for a
    // position whose fragment the fragment manager does not already hold.
    tabs = new Tab[] {
      new Tab(R.string.twitter_tab_section1, TweetList.newInstance(accessToken, trend.getQuery(), TweetList.RESULT_TYPE.MIXED, TweetList.FILTER.ALL)),
      new Tab(R.string.twitter_tab_section2, TweetList.newInstance(accessToken, trend.getQuery(), TweetList.RESULT_TYPE.MIXED, TweetList.FILTER.IMAGE)),
    };

    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdMobUtil.showFooterAd(getApplication(), mAdView);



    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) findViewById(R.id.pager);
    // The adapter reads tabs, so that array must be filled before the adapter is attached.
    mViewPager.setAdapter(mSectionsPagerAdapter);
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setTabsFromPagerAdapter(mSectionsPagerAdapter);
    // Links the tab strip to the pager, so that selecting a tab and swiping between pages stay in
    // step.
    tabLayout.setupWithViewPager(mViewPager);
  }

  @Override
  protected String getShareText() {
    return trend.getName();
  }

  /**
   * Pairs a tab title's string resource id with the tweet list shown under that tab.
   */
  class Tab {
    int stringId;
    TweetList tweetList;

    public Tab(int stringId, TweetList tweetList) {
      this.stringId = stringId;
      this.tweetList = tweetList;

    }
    public TweetList getTweetList() {
      return this.tweetList;
    }
  }
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      return tabs[position].getTweetList();
    }

    @Override
    public int getCount() {
      return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Locale l = Locale.getDefault();
      // Upper-casing uses the default locale's rules, so a resource text of "images" is shown as
      // "IMAGES".
      return getString(tabs[position].stringId).toUpperCase(l);
    }
  }
}
