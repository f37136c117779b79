/*
 * Builds a tabbed screen for one trend: related articles, related images and, when a Twitter
 * access token is stored, recent tweets. The intent's type selects RECENT, where a title and story
 * id feed RelatingStories, or DAILY, where a serialized Item feeds RelatingNews. Each tab pairs a
 * string resource with a ready fragment in tabs. SectionsPagerAdapter serves those fragments to
 * the ViewPager, and TabLayout takes its titles from the same adapter, so tabs must be filled
 * before the pager is set up. The text to share is chosen per type and handed back through
 * getShareText.
 */
package com.taldavex.smarttrend.activity.google;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.fragment.google.RelatingImages;
import com.taldavex.smarttrend.fragment.twitter.TweetList;
import com.taldavex.smarttrend.model.google.Item;
import com.taldavex.smarttrend.util.AdMobUtil;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Googleトレンドの関連ニュースを表示するActivity.
 */
public class RelatingNewsTab extends SharableActivity {

    public static final String INTENT_KEY_RELATING_TYPE = "type";
    public static final String INTENT_KEY_RELATING_ITEM = "item_key";
    // Intentでパラメータを渡すためのキー
    public static final String INTENT_KEY_STORY_ID = "storyId";
    public static final String INTENT_KEY_STORY_TITLE = "title";
    /**
     * Separator for the comma-joined keywords in a story title; a title such as "a,b" gives two
     * keywords.
     */
    private static final String spilt = ",";
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    private List<Tab> tabs;
    /**
     * Stays empty unless a case in onCreate sets it; returned through getShareText.
     */
    private String shareText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relating_news_tab);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdMobUtil.showFooterAd(getApplication(), mAdView);

        // 各タブのViewPager初期化処理用
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // ToolBarを作る
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolBar);

        // ニュースのタイプ(日別or最新)を取得
        NewsType newsType = NewsType.toNewsType(getIntent().getIntExtra(INTENT_KEY_RELATING_TYPE, NewsType
                .DAILY.getValue()));

        // アクセストークンを取得する
        AccessToken accessToken = TwitterAPI.loadAccessToken(this);

        // 引数のバリデーション
        if (newsType == null) {
            // getIntExtra falls back to DAILY's value 1 when no type is given, so null here only
            // comes from an unknown number, such as 2, that toNewsType cannot match.
            throw new IllegalArgumentException();
        }

        tabs = new ArrayList<>();

        switch (newsType) {
            case RECENT:
                String title = getIntent().getStringExtra(INTENT_KEY_STORY_TITLE);
                String storyId = getIntent().getStringExtra(INTENT_KEY_STORY_ID);

                // 関連記事
                tabs.add(new Tab(R.string.google_relating_news_tab_section1, RelatingStories.newInstance(title, storyId)));

                // 写真
                List<String> photoTitles = splitTitle(title);
                // Unlike the tweet keywords below, each photo keyword is trimmed, so "a, b" gives
                // "a" and "b".
                tabs.add(new Tab(R.string.google_relating_news_tab_section2, RelatingImages
                        .newInstance(photoTitles.toArray(new String[0]))));

                // Without a stored token the tweet tab is left out, so the pager shows two tabs.
                if (accessToken != null) {
                    // つぶやき
                    String[] titles = title.split(spilt);
                    // The untrimmed pieces are joined with OR, so "a, b" becomes "a OR  b" with
                    // the space kept.
                    String keyword = buildCriteria(titles);
                    LogUtil.debug(getClass(), "keyword : " + keyword);
                    // UTF-8 is supported on every Java platform, so this catch does not run in
                    // practice; if it did, the tweet tab would be missing.
                    try {
                        tabs.add(new Tab(R.string.google_relating_news_tab_section3, TweetList.newInstance(
                                accessToken,
                                title,
                                URLEncoder.encode(keyword, "utf-8"),
                                TweetList.RESULT_TYPE.RECENT,
                                TweetList.FILTER.ALL)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                shareText = title;
                setActionBarTitle(title);

                break;
            case DAILY:
                // For DAILY the caller must put a serialized Item under INTENT_KEY_RELATING_ITEM,
                // since its title and link are read below.
                Item item = (Item) getIntent().getSerializableExtra(INTENT_KEY_RELATING_ITEM);

                // 関連ニュース
                tabs.add(new Tab(R.string.google_relating_news_tab_section1, RelatingNews.newInstance(item)));

                // 画像
                tabs.add(new Tab(R.string.google_relating_news_tab_section2, RelatingImages.newInstance(item.getTitle
                        ().split(","))));

                if (accessToken != null) {
                    // つぶやき
                    try {
                        // Here the whole title, commas included, is encoded as the query, unlike
                        // RECENT, which joins its pieces with OR.
                        tabs.add(new Tab(R.string.google_relating_news_tab_section3, TweetList.newInstance(
                                accessToken,
                                item.getTitle(),
                                URLEncoder.encode(item.getTitle(), "utf-8"),
                                TweetList.RESULT_TYPE.RECENT,
                                TweetList.FILTER.ALL)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The shared text is the title and link separated by one space; RECENT shares the
                // title alone.
                shareText = item.getTitle() + " " + item.getLink();
                setActionBarTitle(item.getTitle());
                break;
            default:
                break;
        }

        // タブビューの設定
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // 非アクティブのフラグメントもリロードするようにする。(デフォルトは1せっとなので、 第１タブから見ると、第２タブと第３タブは読み込まれない)
        mViewPager.setOffscreenPageLimit(2);

        // タブを指定する
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs list must be complete by now, because both calls read getCount and getPageTitle
        // from the adapter.
        tabLayout.setTabsFromPagerAdapter(mSectionsPagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);

    }

    @NonNull
    private List<String> splitTitle(String title) {
        List<String> photoTitles = new ArrayList<>();
        String[] split = title.split(spilt);
        for (String temp : split) {
            photoTitles.add(temp.trim());
        }
        return photoTitles;
    }

    /**
     * ActionBarのタイトル部分を設定する
     */
    private void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * ツイートするときに検索キーワードをTwitterのルールに従いORで連結する
     *
     * @return 連結済みテキスト
     */
    private String buildCriteria(String[] titles) {
        String keyword = "";
        // This local shadows the class field of the same name.
        String spilt = " OR ";
        for (String title : titles) {
            keyword += spilt + title;
        }

        // Each title is prefixed with " OR ", then the first prefix is cut: for {"a","b"} keyword
        // is " OR a OR b", indexOf gives 0, and substring(4) returns "a OR b".
        return keyword.substring(keyword.indexOf(spilt) + spilt.length());
    }

    @Override
    protected String getShareText() {
        return shareText;
    }

    public enum NewsType {
        RECENT(0),    // 最新ニュース
        DAILY(1);   // 日別ニュース

        int value;

        private NewsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 整数値をEnumにパースする
         */
        public static NewsType toNewsType(int type) {
            // Linear search over both constants; any number other than 0 or 1 yields null.
            for (NewsType newsType : NewsType.values()) {
                if (newsType.getValue() == type) {
                    return newsType;
                }
            }
            return null;
        }
    }

    /**
     * Pairs a tab's title resource with the fragment created for it in onCreate.
     */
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
            // Returns the fragment built in onCreate; FragmentPagerAdapter calls this only when
            // the manager does not already hold a fragment for that position.
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // The title resource is upper-cased with the device's default locale, so case rules
            // follow that locale.
            return RelatingNewsTab.this.getString(tabs.get(position).stringId).toUpperCase(l);
        }
    }
}
