/*
 * Lets the user swipe through image search results, one ImageDetail per item, starting at the
 * position passed in the intent. Each page change updates the toolbar title and the inherited
 * share intent's text for that item. When paging settles on the last page and no fetch is running,
 * PagerMoreImageTask asks GoogleTrendsAPI for the next page using the cursor's start offset. The
 * results are appended to both searchResults and the adapter's list. Back returns the extended
 * searchResults and the current position as RESULT_OK, so the caller can resume from them.
 */
package com.taldavex.smarttrend;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.model.google.ImageData;
import com.taldavex.smarttrend.model.google.ImgSearchResults;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ImageDetailPager extends SharableActivity {
    public static final String INTENT_KEY_SEARCH_RESULTS = "search_results";
    public static final String INTENT_KEY_POSITION = "position";
    public static final String INTENT_KEY_SEARCH_KEY = "search_key";

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Holds the cursor and every item loaded so far; it is also the value returned to the caller
     * on back.
     */
    private ImgSearchResults searchResults;
    private TextView marqueeTitle;
    private String shareText;
    private String query;
    /**
     * Last fetch started; checked so a second fetch does not start while one is running.
     */
    private PagerMoreImageTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト情報
        setContentView(R.layout.activity_media_detail_pager);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        marqueeTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolBar);

        // 前のアクティビティより取得データ
        searchResults = (ImgSearchResults) getIntent().getSerializableExtra(INTENT_KEY_SEARCH_RESULTS);

        // ポジション取得とタイトルのマーキー設定
        int position = getIntent().getIntExtra(INTENT_KEY_POSITION, 0);
        // The position defaults to 0, and an index beyond the list size throws from get().
        ImageData data = searchResults.getDataList().get(position);
        query = getIntent().getStringExtra(INTENT_KEY_SEARCH_KEY);
        setToolBar(data);

        // アダプタセットアップ
        List<ImageData> dataList = new ArrayList<>();
        // The adapter receives its own list, so the later appends must add the same items to both
        // searchResults and this copy.
        dataList.addAll(searchResults.getDataList());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), dataList);

        // Holds only the query; getShareText below builds its text from the current item instead
        // of this field.
        shareText = query;

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // 選択したページを表示
        mViewPager.setCurrentItem(position);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.debug(getClass(), "selected position : " + position);
                ImageData data = mSectionsPagerAdapter.dataList.get(position);
                setToolBar(data);

                StringBuilder shareTextBuilder = buildShareText(data);
                // Keeps the inherited share intent consistent with the visible page, using the
                // same text getShareText would build.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextBuilder.toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // 最終ページに到達
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = mViewPager.getCurrentItem();

                    // Fires only on the last index, for example position 9 of 10 items, once
                    // scrolling has stopped.
                    if (position == mViewPager.getAdapter().getCount() - 1
                            && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
                        // When the cursor reports no further page, nothing is fetched; otherwise
                        // the next page's start offset is sent with the query.
                        if (searchResults != null && !searchResults.getCursor().nextPage()) {
                            LogUtil.debug(getClass(), "取得できるページがない");
                        } else {
                            String start = searchResults.getCursor().getNextPage().getStart();
                            LogUtil.debug(getClass(), "start : " + start);
                            task = new PagerMoreImageTask();
                            // The argument order (query, then start) must match the reads of
                            // params[0] and params[1] in doInBackground.
                            task.execute(query,start);
                        }
                    }
                }

            }
        });
    }

    private void setToolBar(ImageData data) {
        // Titles may contain HTML markup, which fromHtml renders as styled text instead of raw
        // tags.
        marqueeTitle.setText(Html.fromHtml(data.getTitle()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Replaces the default back behaviour so the caller receives the enlarged result set and where
     * the user stopped.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_SEARCH_RESULTS, searchResults);
        intent.putExtra(INTENT_KEY_POSITION, mViewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getShareText() {
        ImageData data = mSectionsPagerAdapter.dataList.get(mViewPager.getCurrentItem());
        StringBuilder shareText = buildShareText(data);

        return shareText.toString();
    }

    @NonNull
    private StringBuilder buildShareText(ImageData data) {
        StringBuilder shareText = new StringBuilder();
        shareText.append(query + "\n");
        shareText.append(data.getTitleNoFormatting() + " ");
        shareText.append(data.getContentNoFormatting() + " ");
        shareText.append(data.getOriginalContextUrl());
        return shareText;
    }

    /**
     * 画像ごとに{@link ImageDetail}を生成するアダプタ
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private List<ImageData> dataList;

        public SectionsPagerAdapter(FragmentManager fm, List<ImageData> dataList) {
            super(fm);
            this.dataList = dataList;
        }

        @Override
        public Fragment getItem(int position) {
            String shareText = buildShareText(dataList.get(position)).toString();

            // The unescaped URL passed here is the exact string ImageDetail removes from this
            // share text.
            return ImageDetail.newInstance(shareText, dataList.get(position).getUnescapedUrl());
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    }

    public class PagerMoreImageTask extends AsyncTask<String,String,ImgSearchResults>{
        /**
         * With a count of 1, each task makes one API request.
         */
        private final int requestCount = 1;

        public PagerMoreImageTask(){

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called on the UI thread before the fetch; dismissLoading in onPostExecute is its
            // counterpart. Both hooks are empty in this class.
            showLoading();
        }

        @Override
        protected ImgSearchResults doInBackground(String... params) {
            ImgSearchResults results = new ImgSearchResults();
            String query = params[0];
            String start = params[1];

            try {

                // Each pass overwrites the cursor with the latest one and appends that page's
                // items. The loop stops early when the cursor has no next page, or else advances
                // start for the next request.
                for (int i = 0; i < requestCount; ++i) {
                    LogUtil.debug(getClass(), "開始位置 : " + start);
                    ImgSearchResults tempResults = GoogleTrendsAPI.searchImages(query, start);
                    results.setCursor(tempResults.getCursor());
                    results.addAll(tempResults.getDataList());

                    if (!results.getCursor().nextPage()) {
                        LogUtil.debug(getClass(), "これ以上取得できるデータがないので打ち切り");
                        break;
                    }

                    start = tempResults.getCursor().getNextPage().getStart();
                }

            } catch (JSONException | IOException e) {
                LogUtil.debug(getClass(), e.toString());
                // A JSON or IO failure discards any items gathered earlier in the loop, and the
                // caller sees null.
                results = null;
            }

            return results;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ImgSearchResults results) {
            dismissLoading();
            // null means the request failed and goes to retry(); an empty list is only logged, and
            // the cursor is left as it was.
            if (results != null) {
                if (results.getDataList().size() > 0) {
                    searchResults.setCursor(results.getCursor());
                    searchResults.addAll(results.getDataList());
                    LogUtil.debug(getClass(), "新しく追加 : " + results.getDataList().size());

                    ((SectionsPagerAdapter)mViewPager.getAdapter()).dataList.addAll(results.getDataList());
                    // The data changes only after both lists have grown, so the new count lets the
                    // user swipe onto the added pages.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    LogUtil.debug(getClass(), "count : " + mViewPager.getAdapter().getCount());
                } else {
                    LogUtil.debug(getClass(), "1件も取得できなかった");
                }
            } else {
                LogUtil.error(getClass(), "リクエスト失敗");
                retry();
            }
        }

        // 再送信
        protected void retry() {

        }

        protected void showLoading() {

        }

        protected void dismissLoading() {

        }

    }
}
