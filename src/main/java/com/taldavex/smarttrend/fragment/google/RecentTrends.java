/*
 * Shows the trending stories for one country in a scrolling list and opens a related-news screen
 * when a story is tapped. onCreateView starts searchRecentTrends, whose background task fetches
 * the hot topics into the shared topics field, fills the date text and appends the stories to the
 * adapter. Reaching the end of the list calls searchMoreTopics, which takes the next window of 15
 * IDs from topics, fetches those stories and appends them. Choosing a country from the menu dialog
 * saves it, cancels both tasks, clears the list and fetches again. The two task fields, topics and
 * storyRequests are the state these paths share.
 */
package com.taldavex.smarttrend.fragment.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.api.googletrends.HotTopics;
import com.taldavex.smarttrend.api.googletrends.TrendingStory;
import com.taldavex.smarttrend.util.EndlessScrollListener;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.PreferenceUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class RecentTrends extends Fragment {
    private HotTopics topics;
    /**
     * Offset into the ID list of topics used by load-more; it starts at 0, returns to 0 on a
     * country change and rises by 15 only after a page loads successfully.
     */
    private int storyRequests = 0;

    /**
     * Preference key under which the chosen country value is stored and read back by onCreateView
     * and the retry button.
     */
    private static final String RECENT_TREND_COUNTRY = "recent_trend_country";

    private Button retryButton;
    private TextView dateText;
    private CircularProgressBar progressBar;

    private RecyclerView recyclerView;

    private AlertDialog dialog;

    /**
     * Both tasks are kept so a country change can cancel them and the start methods can tell
     * whether one is still running.
     */
    private AsyncTask searchTrendTask;
    private AsyncTask searchMoreTask;

    /**
     * Replaced in onCreate with an entry from the country value array, so this literal is used
     * only if onCreate has not run.
     */
    private String defaultCountry = "US";

    private String lang = "en";

    public static RecentTrends newInstance() {
        return new RecentTrends();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Only an exact match with Locale.JAPAN (ja_JP) selects "ja"; any other locale, including
        // other Japanese variants, falls back to "en".
        lang = Locale.getDefault().equals(Locale.JAPAN) ? "ja" : "en";

        String[] countries = getResources().getStringArray(R.array.google_recent_trend_countries_value);
        // Index 0 is the Japan default and index 1 the default for everyone else, so the value
        // array needs at least two entries.
        defaultCountry = Locale.getDefault().equals(Locale.JAPAN) ? countries[0] : countries[1];
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.debug(getClass(), "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(getClass(), "onDetach");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignores the menu when the Recent tab is not the one shown, so only the visible tab
        // reacts to the item.
        if (GoogleTabs.currentTab != GoogleTabs.TabItem.Recent) {
            LogUtil.debug(getClass(), "違うページが表示されている");
            return false;
        }

        if (item.getItemId() == R.id.moreOption) {
            // Keeps a second tap from stacking another dialog on top of the one already open.
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            String[] countries = getActivity().getResources().getStringArray(R.array.google_recent_trend_countries);
            // The values array is read by the same index as the displayed labels, so both arrays
            // must keep the same order and length.
            final String[] values = getActivity().getResources().getStringArray(R.array.google_recent_trend_countries_value);
            dialog = new AlertDialog.Builder(getActivity()).setItems(countries, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = values[which];
                    // Saved before refetching so later view rebuilds and the retry button use the
                    // newly chosen country.
                    PreferenceUtil.setString(getActivity(), RECENT_TREND_COUNTRY, value);
                    LogUtil.debug(getClass(), "value : " + value);
                    changeCountry(value);
                }
            }).create();
            dialog.show();
        }
        return false;
    }

    /**
     * ダイアログで国を変更した場合の処理
     *
     * @param country 国
     */
    private void changeCountry(final String country) {
        // A cancelled task still reports RUNNING until its background call returns, which is why
        // the start guards also check isCancelled; a cancelled task gets onCancelled instead of
        // onPostExecute, so it never writes its result.
        if (searchTrendTask != null && searchTrendTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTrendTask.cancel(true);
        }

        if (searchMoreTask != null && searchMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchMoreTask.cancel(true);
        }

        // Resets the load-more offset so the new country's IDs are paged from the start.
        storyRequests = 0;
        RecyclerAdapter adapter = ((RecyclerAdapter) recyclerView.getAdapter());
        adapter.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // topics must be null before the call below, because searchRecentTrends does nothing while
        // topics is held.
        topics = null;
        searchRecentTrends(country);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LogUtil.debug(getClass(), "onCreateView");
        View view = inflater.inflate(R.layout.fragment_google_recent_trends, container, false);

        // The fragment can outlive its view; when topics is still held, the date and stories are
        // restored from memory instead of being fetched.
        String date = topics != null ? topics.getDate() : "";
        dateText = (TextView) view.findViewById(R.id.dateText);
        dateText.setText(date);

        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(getClass(), "Retry");
                retryButton.setVisibility(View.GONE);
                // 再度取得しに行く
                searchRecentTrends(PreferenceUtil.getString(getActivity(), RECENT_TREND_COUNTRY, defaultCountry));
            }
        });

        // A new list is built so the adapter owns its own list, separate from the one inside
        // topics; load-more appends to each of them separately.
        List<TrendingStory> stories = new ArrayList<>();
        if (topics != null) {
            stories.addAll(topics.getTrendingStories());
        }

        initRecyclerView(view, stories);
        // Does nothing when topics was restored above, so a rebuilt view makes no second request.
        searchRecentTrends(PreferenceUtil.getString(getActivity(), RECENT_TREND_COUNTRY, defaultCountry));

        return view;
    }

    private void initRecyclerView(final View view, List<TrendingStory> stories) {
        LogUtil.debug(getClass(), "initRecyclerView");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapter(stories));
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void OnScrollEnd() {
                // Loads more only once topics is loaded and it still holds fewer stories than IDs.
                if (topics != null && topics.getTrendingStories().size() < topics.getIds().size()) {
                    searchMoreTopics();
                }
            }
        });

        LogUtil.debug(getClass(), "要素数 : " + recyclerView.getAdapter().getItemCount());

        // The detector returns true only for a single tap that ends with the finger lifted, so
        // scrolls and flings never open a story.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                LogUtil.debug(getClass(), "onRequestDisallowInterceptTouchEvent");
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every touch event passes through here; the child is looked up under the touch
                // point so the tap can be mapped to its row.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());

                // Opens the story only when the tap lands on a row; taps on empty space have no
                // child view.
                if (mGestureDetector.onTouchEvent(e) && childView != null) {
                    RecyclerAdapter.ViewHolder holder = (RecyclerAdapter.ViewHolder) rv.getChildViewHolder(childView);
                    childView.setPressed(true);

                    // Read from the holder rather than the data list, since onBindViewHolder
                    // stores the id and title of whatever story the row currently shows.
                    String storyId = holder.getStoryId();
                    String title = holder.getTitle();
                    Intent intent = new Intent(getActivity(), RelatingNewsTab.class);
                    intent.putExtra("type", RelatingNewsTab.NewsType.RECENT.getValue());
                    intent.putExtra("storyId", storyId);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }

                // Always false so the RecyclerView keeps handling scrolling itself, even after a
                // tap has started the activity.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
        });
    }

    /**
     * もっと読み込みをする時に実行する処理
     */
    private void searchMoreTopics() {
        LogUtil.debug(getClass(), "searchMoreTopics");

        // Skips while a page is loading, so the same window is not requested and appended twice.
        // A task cancelled by a country change no longer counts.
        if (searchMoreTask != null && searchMoreTask.getStatus() == AsyncTask.Status.RUNNING
                && !searchMoreTask.isCancelled()) {
            LogUtil.debug(getClass(), "実行中のタスクがある");
            return;
        }

        // 次のIDを取得
        int requests = storyRequests + 15;
        // The window starts 15 past the offset: with storyRequests 0 the first page asks for IDs
        // 15 to 29, and after a success the next asks for 30 to 44.
        List<String> ids = nextStoryIds(requests);
        LogUtil.debug(getClass(), "ids.size() " + ids.size());

        if (ids.size() > 0) {
            // A network or JSON error makes the result null; the offset then stays put, so the
            // next scroll end asks for the same window again.
            searchMoreTask = new AsyncTask<String, String, List<TrendingStory>>() {
                @Override
                protected List<TrendingStory> doInBackground(final String... params) {
                    List<TrendingStory> stories = null;
                    try {
                        stories = GoogleTrendsAPI.getTrendingStories(lang, params);
                    } catch (IOException | JSONException e) {
                        LogUtil.error(getClass(), e.toString());
                    }
                    return stories;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    LogUtil.debug(getClass(), "もっとみるがキャンセルされた");
                }

                @Override
                protected void onPostExecute(final List<TrendingStory> trendingStories) {
                    super.onPostExecute(trendingStories);

                    if (trendingStories != null) {
                        LogUtil.debug(getClass(), "もっとみる成功");
                        // Runs on the UI thread, so the offset and topics are updated in step with
                        // the list shown.
                        storyRequests = storyRequests + 15;
                        topics.addAllTopics(trendingStories);
                        updateRecyclerView(trendingStories);
                    } else {
                        LogUtil.error(getClass(), "もっと読み込み失敗");
                    }
                }
            };

            // Turned into a String array so the IDs arrive as the varargs params of doInBackground
            // and pass straight to getTrendingStories.
            Object[] idArray = ids.toArray(new String[ids.size()]);
            searchMoreTask.execute(idArray);
        }
    }

    /**
     * Collects up to 15 IDs starting at the given index and skips those past the end, so with 40
     * IDs and a start of 30 it returns 10 IDs and with a start of 45 it returns none; topics must
     * not be null.
     */
    private List<String> nextStoryIds(int nextStoryRequests) {
        LogUtil.debug(getClass(), "リクエスト開始番号 : " + nextStoryRequests);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            int index = i + nextStoryRequests;
            if (index < topics.getIds().size()) {
                ids.add(topics.getIds().get(index));
            }
        }
        return ids;
    }

    /**
     * 急上昇トピックを取得する
     *
     * @param country 国
     */
    private void searchRecentTrends(final String country) {
        // 初期化用の処理を実行する
        // 初期化用の処理で既に処理済みのIDを保持する
        // もっと読み込み処理でもっと読み込む
        if (topics == null) {
            // Runs only when no topics are held, and never starts a second fetch while one is
            // running. A rebuilt view whose fragment still holds topics reuses them instead of
            // fetching again. A cancelled task stays RUNNING until its background work returns,
            // but no longer counts.
            if (searchTrendTask == null || searchTrendTask.getStatus() != AsyncTask.Status.RUNNING
                    || searchTrendTask.isCancelled()) {
                searchTrendTask = new AsyncTask<String, String, HotTopics>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected HotTopics doInBackground(final String... params) {
                        // The country comes in as the single execute argument, while lang is read
                        // from the fragment and the category is fixed to "all".
                        String country = params[0];
                        HotTopics topics = null;
                        try {
                            topics = GoogleTrendsAPI.getHotTopics(lang, "all", country);
                        } catch (IOException | JSONException e) {
                            LogUtil.error(getClass(), e.toString());
                        }
                        return topics;
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        LogUtil.debug(getClass(), "トレンド取得がキャンセルされた");
                    }

                    @Override
                    protected void onPostExecute(final HotTopics hotTopics) {
                        super.onPostExecute(hotTopics);
                        // The spinner is hidden for both success and failure.
                        progressBar.setVisibility(View.GONE);

                        if (hotTopics != null) {
                            // topics is set only on success; after a failure it stays null, which
                            // lets the retry button start a new fetch.
                            topics = hotTopics;
                            dateText.setText(topics.getDate());
                            // 成功した場合はオブジェクトを設定する
                            // データを更新する
                            LogUtil.debug(getClass(), "初期化が成功したので、更新");
                            List<TrendingStory> stories = hotTopics.getTrendingStories();
                            updateRecyclerView(stories);
                        } else {
                            LogUtil.error(getClass(), "トレンドの取得に失敗");
                            // The retry button is hidden again when tapped, so at most one retry
                            // can be started from it at a time.
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(country);
            }
        }
    }

    private void updateRecyclerView(List<TrendingStory> stories) {
        // Empty results are ignored, and a null recyclerView means no view has been created yet.
        if (stories.size() > 0) {
            if (recyclerView != null) {
                LogUtil.debug(getClass(), "更新 : " + stories.size());
                RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
                // Appends to the adapter's own list; a country change clears that list first, so a
                // new country's stories never mix with the old ones.
                adapter.dataSource.addAll(stories);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug(getClass(), "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(getClass(), "onDestroy");
    }

    /**
     * Inner, non-static adapter, because binding reads the fragment's activity and resources.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        /**
         * Held by reference rather than copied, so clear and updateRecyclerView change the list in
         * place and must be followed by notifyDataSetChanged.
         */
        private List<TrendingStory> dataSource;

        /**
         * Besides its views, the holder keeps the bound story's id and title for the tap handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView rankText;
            protected ImageView awardImage;
            protected TextView titleText;
            protected ImageView storyImage;
            protected TextView source;

            private String storyId;
            private String title;

            public ViewHolder(final View itemView) {
                super(itemView);

                rankText = (TextView) itemView.findViewById(R.id.rank);
                awardImage = (ImageView) itemView.findViewById(R.id.awardImage);
                titleText = (TextView) itemView.findViewById(R.id.title);
                storyImage = (ImageView) itemView.findViewById(R.id.image);
                source = (TextView) itemView.findViewById(R.id.source);
            }

            public String getStoryId() {
                return storyId;
            }

            public void setStoryId(String storyId) {
                this.storyId = storyId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }


        public RecyclerAdapter(List<TrendingStory> dataArgs) {
            dataSource = dataArgs;
        }

        public void clear() {
            if (dataSource != null) {
                dataSource.clear();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_recent_trend_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            TrendingStory story = dataSource.get(position);

            holder.setStoryId(story.getId());
            holder.setTitle(story.getTitle());

            // Each story needs an image object, since the source label and the image URL are both
            // read from it.
            holder.source.setText(story.getImage().getSource());
            holder.rankText.setText(String.valueOf(story.getRank()));
            // Gold takes precedence over silver and silver over bronze; a story with none of the
            // three shows its plain rank number.
            if (story.isGold()) {
                setAwardImage(holder, R.drawable.award_first);
            } else if (story.isSilver()) {
                setAwardImage(holder, R.drawable.award_second);
            } else if (story.isBronze()) {
                setAwardImage(holder, R.drawable.award_third);
            } else {
                // Holders are recycled, so this branch must undo the visibility that setAwardImage
                // set for an earlier award row.
                holder.awardImage.setVisibility(View.INVISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                // Clears any background the recycled rank view may still carry.
                holder.rankText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            holder.titleText.setText(story.getTitle());

            String imgUrl = story.getImage().getImgUrl();
            // Picasso rejects an empty path but accepts null and makes no request, so an empty URL
            // is turned into null.
            if (imgUrl.isEmpty()) {
                imgUrl = null;
            }

            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; the activity tag
            // groups these requests by the screen that made them.
            Picasso.with(getActivity()).load(imgUrl).config(Bitmap.Config.RGB_565)
                    .tag(getActivity()).into(holder.storyImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }

        /**
         * The award icon takes the rank number's place, so the rank text is hidden while an award
         * shows.
         */
        protected void setAwardImage(final ViewHolder holder, int imageId) {
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.awardImage.setVisibility(View.VISIBLE);
            holder.awardImage.setImageResource(imageId);
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, so it includes every appended page and drops to zero
            // after clear.
            return dataSource.size();
        }
    }
}
