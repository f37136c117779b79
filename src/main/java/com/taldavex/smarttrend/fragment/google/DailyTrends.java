/*
 * Shows the daily trending searches for one country in a RecyclerView, fetched in the background
 * through GoogleTrendsAPI. The country comes from a stored preference, which falls back to a
 * default chosen from the device locale. The options menu lets the user pick another country; that
 * cancels any running fetch, empties the list and fetches again. searchDailyTrends fetches only
 * while the cached channel is null, so a recreated view reuses the last result, and a failed fetch
 * shows a retry button. Tapping a row opens RelatingNewsTab with that row's item, while
 * RecyclerAdapter binds each item's rank or award image, texts, optional date and picture.
 */
package com.taldavex.smarttrend.fragment.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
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
import com.taldavex.smarttrend.api.googletrends.Region;
import com.taldavex.smarttrend.model.google.Channel;
import com.taldavex.smarttrend.model.google.Item;
import com.taldavex.smarttrend.parser.googletrends.GoogleTrendsParseException;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.PreferenceUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyTrends extends Fragment {

    /**
     * Preference key under which the chosen country code is stored and later read back, with
     * defaultCountry as the fallback.
     */
    private static final String DAILY_TREND_COUNTRY = "daily_trend_country";

    private RecyclerView recyclerView;
    private String defaultCountry; // デフォルトの国
    /**
     * Kept so that a second menu tap while the country list is showing does not open another list.
     */
    private AlertDialog dialog;
    private CircularProgressBar progressBar;
    private Button retryButton;
    // 取得したデータを保存
    private Channel channel;
    /**
     * Holds the latest fetch, so changeCountry can cancel it and searchDailyTrends can tell
     * whether one is running.
     */
    private AsyncTask searchDailyTask;


    public static DailyTrends newInstance() {

        return new DailyTrends();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // メニュー等更新
        setHasOptionsMenu(true);
        LogUtil.debug(getClass(), "OnCreate");

        // 国コードリスト中、現在の地域向けの国コードへ変更
        String[] countryIds = getResources().getStringArray(R.array.google_daily_trend_countries_value);
        // The first value is used only when the default locale is exactly Japanese-Japan (ja_JP).
        // Any other locale, even plain Japanese with no country, gets the second value.
        defaultCountry = (Locale.getDefault().equals(Locale.JAPAN)) ? countryIds[0] : countryIds[1];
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
        //　メニューを追加
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When currentTab shows that another tab is in front, this fragment returns false and
        // leaves the menu event unconsumed.
        if (GoogleTabs.currentTab != GoogleTabs.TabItem.Daily) {
            LogUtil.debug(getClass(), "違うページが表示されている");
            return false;
        }
        if (item.getItemId() == R.id.moreOption) {
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            // 各国の国名と国コードを文字列配列で取得
            final String[] countries = getActivity().getResources().getStringArray(R.array.google_daily_trend_countries);
            // The names and values arrays are matched by position, so which picks the code at the
            // same index as the tapped name.
            final String[] values = getActivity().getResources().getStringArray(R.array.google_daily_trend_countries_value);
            dialog = new AlertDialog.Builder(getActivity())
                    .setItems(countries, new DialogInterface.OnClickListener() {
                        // アイテムを選択したときのコールバックを受け取る。
                        public void onClick(DialogInterface dialog, int which) {
                            String value = values[which];
                            // Saving the code before changeCountry means later view recreation and
                            // the retry button both fetch for the new country.
                            PreferenceUtil.setString(getActivity(), DAILY_TREND_COUNTRY, value);
                            LogUtil.debug(getClass(), "value : " + value);
                            changeCountry(value);
                        }
                    })
                    .create();
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeCountry(String value) {
        // 実行中ならキャンセルする。
        if (searchDailyTask != null && searchDailyTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) keeps onPostExecute from running for the old task, so its result cannot
            // be added after the list is cleared; onCancelled runs instead.
            searchDailyTask.cancel(true);
        }
        // とりあえずadapterの中身をクリア
        ((RecyclerAdapter)recyclerView.getAdapter()).clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // 検索が始まるので、現状のchannelをnullへ変更
        channel = null;
        searchDailyTrends(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.debug(getClass(), "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_google_daily_trends, container, false);

        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);
        // When a channel survived from an earlier view, its items are shown directly and the fetch
        // below does nothing.
        List<Item> models = (channel != null) ? channel.getItems() : new ArrayList<Item>();

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the button before retrying, so it appears again only if this fetch also
                // returns null.
                retryButton.setVisibility(View.GONE);
                searchDailyTrends(PreferenceUtil.getString(getActivity(), DAILY_TREND_COUNTRY, defaultCountry));
            }
        });
        initRecyclerView(view, models);
        // データが既にあるなら更新されない。一応データがなければ更新される。
        searchDailyTrends(PreferenceUtil.getString(getActivity(), DAILY_TREND_COUNTRY, defaultCountry));
        return view;
    }

    private void initRecyclerView(View view, List<Item> models) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapter(models));
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Returning true here makes onTouchEvent return true for the event that completes
                // a single tap, which is how the listener below tells a tap from a scroll or
                // fling.
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                // The detector is called first and so is fed every intercepted event, even when no
                // row lies under it, which keeps its tap tracking in step.
                if (mGestureDetector.onTouchEvent(e) && childView != null) {

                    RecyclerAdapter.ViewHolder viewHolder = (RecyclerAdapter.ViewHolder) rv.getChildViewHolder(childView);
                    childView.setPressed(true);
                    Intent intent = new Intent(getActivity(), RelatingNewsTab.class);
                    // The holder's item was set in onBindViewHolder, so this is the row's current
                    // data even after recycling.
                    intent.putExtra("item_key", viewHolder.getItem());
                    startActivity(intent);
                }
                // Always returning false lets the RecyclerView keep handling scrolls itself,
                // because the tap is acted on here during interception.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                LogUtil.debug(getClass(), "onRequestDisallowInterceptTouchEvent");
            }
        });
    }

    private void searchDailyTrends(String countryId) {
        // アダプターのデータがなければ検索を行う。
        if (channel == null) {
            // At most one fetch runs at a time; a call while one is RUNNING is ignored. A cancelled
            // task stays RUNNING until its background work returns, but no longer counts.
            if (searchDailyTask == null || searchDailyTask.getStatus() != AsyncTask.Status.RUNNING
                    || searchDailyTask.isCancelled()) {
                searchDailyTask = new AsyncTask<String, String, Channel>() {

                    @Override
                    protected void onPreExecute() {

                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Channel doInBackground(String... params) {

                        final String countryId = params[0];
                        Channel channel = null;
                        try {
                            // The Region's second argument is the same fixed text whatever country
                            // code is passed.
                            channel = GoogleTrendsAPI.getHotTrends(new Region(countryId, "日本"));
                        } catch (GoogleTrendsParseException e) {
                            // Parse and IO failures are only logged, and the null that is returned
                            // makes onPostExecute show the retry button.
                            LogUtil.error(getClass(), e.toString());
                        } catch (IOException e) {
                            LogUtil.error(getClass(), e.toString());
                        }
                        return channel;
                    }

                    @Override
                    protected void onCancelled() {

                        super.onCancelled();
                        LogUtil.debug(getClass(), "デイリートレンドの取得がキャンセルされた");
                    }

                    @Override
                    protected void onPostExecute(Channel result) {

                        super.onPostExecute(result);
                        // Hidden for both outcomes before the result is checked.
                        progressBar.setVisibility(View.GONE);
                        if (result != null) {
                            // Caching the result makes later searchDailyTrends calls no-ops until
                            // changeCountry clears it again.
                            channel = result;
                            List<Item> items = channel.getItems();
                            updateRecyclerView(items);
                        } else {
                            LogUtil.error(getClass(), "急上昇ワードの取得失敗");
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(countryId);
            }
        }
    }

    private void updateRecyclerView(List<Item> newItems) {
        // Appends rather than replaces, which relies on the list being empty first: either new on
        // first load or cleared by changeCountry. An empty result changes nothing and skips the
        // refresh.
        if (newItems.size() > 0) {
            LogUtil.debug(getClass(), "更新 : " + newItems.size());
            ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(newItems);
            recyclerView.getAdapter().notifyDataSetChanged();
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

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private List<Item> dataSource;
        private Calendar calendar;

        public RecyclerAdapter(List<Item> dataArgs) {

            dataSource = dataArgs;
            calendar = Calendar.getInstance();
        }

        /**
         * dataSourceをクリアするメソッド
         */
        public void clear() {

            if (dataSource != null) {
                dataSource.clear();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_daily_trend_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The item is kept on the holder so the touch listener can open the tapped row's data.
            final Item item = dataSource.get(position);
            holder.item = item;
            holder.titleText.setText(item.getTitle());
            String imgUrl = item.getPicture();

            // 画像がなければnull
            if (imgUrl.isEmpty()) {
                // Picasso rejects an empty path string but accepts null and loads nothing for it,
                // so an item with no picture does not throw.
                imgUrl = null;
            }
            holder.keywordText.setText(item.getDescription());
            holder.sourceText.setText(item.getPictureSource());
            holder.rankText.setText(String.valueOf(item.getRank()));
            // Checked as gold, then silver, then bronze, so only the first true flag picks the
            // award image; an item with none of them shows its numeric rank.
            if (item.isGold()) {
                setAwardImage(holder, R.drawable.award_first);
            } else if (item.isSilver()) {
                setAwardImage(holder, R.drawable.award_second);
            } else if (item.isBronze()) {
                setAwardImage(holder, R.drawable.award_third);
            } else {
                // Each branch sets the visibility of both the rank and the award because holders
                // are recycled and would otherwise keep the previous row's state.
                holder.awardImage.setVisibility(View.INVISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            }
            if (item.isGold()) {
                // The day of month and weekday are read only to be logged.
                final int date = item.getCalendar().get(Calendar.DAY_OF_MONTH);
                final int week = item.getCalendar().get(Calendar.DAY_OF_WEEK);
                LogUtil.debug(getClass(), "日にち : " + date);
                LogUtil.debug(getClass(), "曜日 : " + week);
                // Same exact ja_JP test as in onCreate: Japanese-style year, month and day with
                // weekday there, and English-style weekday, month name, day and year everywhere
                // else.
                if (Locale.getDefault().equals(Locale.JAPAN)) {
                    holder.dateText.setText(DateFormat.format("yyyy年MM月dd E曜日", item.getCalendar()));
                } else {
                    holder.dateText.setText(DateFormat.format("E,MMM dd,yyyy", item.getCalendar()));
                }
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                // Only gold items show a date, and all others hide it so a recycled holder does
                // not keep one.
                holder.dateText.setVisibility(View.GONE);
            }
            // 画像のロードおよび設定
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .tag(getActivity())
                    .into(holder.storyImage, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        protected void setAwardImage(ViewHolder holder, int imageResource) {

            // Hides the rank text and shows the given drawable in its place.
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.awardImage.setVisibility(View.VISIBLE);
            holder.awardImage.setImageResource(imageResource);
        }

        @Override
        public int getItemCount() {

            // Counts the live list, so items added or cleared through dataSource appear after
            // notifyDataSetChanged.
            return dataSource.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView rankText;
            protected ImageView awardImage;
            protected TextView titleText;
            protected TextView keywordText;
            protected TextView sourceText;
            protected TextView dateText;
            protected ImageView storyImage;
            /**
             * Set on each bind and read through getItem when the row is tapped.
             */
            protected Item item;

            public ViewHolder(View itemView) {

                super(itemView);
                // Each view is looked up once here, so binding does not search the row's layout
                // again.
                rankText = (TextView) itemView.findViewById(R.id.rank);
                awardImage = (ImageView) itemView.findViewById(R.id.awardImage);
                titleText = (TextView) itemView.findViewById(R.id.title);
                keywordText = (TextView) itemView.findViewById(R.id.keyword);
                sourceText = (TextView) itemView.findViewById(R.id.source);
                dateText = (TextView) itemView.findViewById(R.id.date);
                storyImage = (ImageView) itemView.findViewById(R.id.image);
            }

            public Item getItem() {

                return item;
            }
        }
    }
}
