/*
 * Shows a ranked list of videos currently popular in one region, fetched by HotVideosLoader and
 * drawn in a RecyclerView through the inner RecyclerAdapter. The region comes from a stored
 * preference, defaulting to JP or US by locale, and the options menu can change it: the new value
 * is saved, any running load is cancelled, the list is emptied and a new fetch starts. The fetched
 * HotVideos is kept in a field, so a recreated view binds that result again instead of
 * downloading, and downloadHotVideos starts a load only while that field is null. Tapping a row
 * opens a dialog to play the video in VideoPopUpDialog or to share its title and URL.
 */
package com.taldavex.smarttrend.fragment.youtube;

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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.activity.youtube.VideoPopUpDialog;
import com.taldavex.smarttrend.asynctask.youtube.HotVideosLoader;
import com.taldavex.smarttrend.listener.youtube.OnHotVideosListener;
import com.taldavex.smarttrend.model.youtube.HotVideo;
import com.taldavex.smarttrend.model.youtube.HotVideos;
import com.taldavex.smarttrend.util.DialogUtil;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.PreferenceUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 最近よく見られているなビデオ情報を表示するFragment.
 */
public class YouTubeRecent extends Fragment {

    /**
     * Preference key under which the chosen region code is saved by changeCountry and read back in
     * onCreate.
     */
    private static final String YOUTUBE_RECENT_REGION = "region_key";

    private CircularProgressBar progressBar;

    /**
     * Last successful result. It belongs to the fragment, not the view, so it outlives
     * onDestroyView, and while it is non-null downloadHotVideos starts no new load.
     */
    private HotVideos hotVideos;

    private RecyclerView recyclerView;

    /**
     * Most recent loader, kept so a country change can cancel it and downloadHotVideos can tell
     * whether one is still running.
     */
    private HotVideosLoader hotVideosLoader;

    /**
     * Region code sent to the loader; compared with the picked value so choosing the current
     * country again does nothing.
     */
    private String region;

    /**
     * Country picker, held in a field so a second menu tap while it is showing does not open
     * another one.
     */
    private AlertDialog dialog;

    /**
     * Made visible by onError; clicking it hides it again and retries the load for the current
     * region.
     */
    private Button retryButton;

    public static YouTubeRecent newInstance() {

        return new YouTubeRecent();
    }

    /**
     * Constructor.
     */
    public YouTubeRecent() {
    }

    /**
     * {@inheritDoc}
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // so the country picker could not be reached.
        this.setHasOptionsMenu(true);

        LogUtil.debug(getClass(), "OnCreate");

        region = PreferenceUtil.getString(getActivity(), YOUTUBE_RECENT_REGION, null);

        // With no saved choice, only a default locale equal to Locale.JAPAN (ja_JP) gives JP; for
        // example en_US, or a bare ja locale with no country, gives US.
        if (region == null) {
            region = (Locale.getDefault().equals(Locale.JAPAN)) ? "JP" : "US";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        LogUtil.debug(getClass(), "onAttach");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.debug(getClass(), "onDetach");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_more, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false without acting unless YouTubeTab.currentTab is Recent, so the picker opens
        // only while this page is the current tab.
        if (YouTubeTab.currentTab != YouTubeTab.TabItem.Recent) {
            LogUtil.debug(getClass(), "違うページが表示されている");
            return false;
        } else {
            if (item.getItemId() == R.id.moreOption) {

                if (null != dialog && dialog.isShowing()) {
                    return false;
                }

                // Names and values are parallel arrays: the tapped index picks the value at the
                // same position, so both arrays must list the same countries in the same order.
                final String[] countries = getResources().getStringArray(
                        R.array.youtube_recent_country_names);
                final String[] values = getResources().getStringArray(
                        R.array.youtube_recent_country_values);
                dialog = new AlertDialog.Builder(getActivity()).setItems(countries,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = values[which];
                                // Picking the country already shown does nothing, which avoids
                                // clearing the list and downloading the same data again.
                                if (!value.equals(region)) {
                                    region = value;
                                    LogUtil.debug(getClass(), "value : " + value);
                                    changeCountry(value);
                                }
                            }
                        }).create();
                dialog.show();
            }
        }
        // Reached after the dialog is shown and for any other menu item; the superclass result
        // decides whether the item counts as handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 表示する国を変更する.
     *
     * @param value 表示したい国の地域コード.
     */
    private void changeCountry(String value) {

        // Saved first, so the choice is kept for the next onCreate even if the following download
        // fails.
        PreferenceUtil.setString(getActivity(), YOUTUBE_RECENT_REGION, value);

        // cancel(true) only marks the old task cancelled; downloadHotVideos treats a cancelled
        // loader as finished, so the new load is not blocked by it.
        if (hotVideosLoader != null
                && hotVideosLoader.getStatus() == AsyncTask.Status.RUNNING) {
            hotVideosLoader.cancel(true);
        }

        ((RecyclerAdapter)recyclerView.getAdapter()).clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // Must be cleared before the download, because downloadHotVideos does nothing while
        // hotVideos still holds the old region's result.
        hotVideos = null;

        downloadHotVideos(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        LogUtil.debug(getClass(), "onCreateView");

        View view = inflater.inflate(R.layout.fragment_youtube_recent_videos, container, false);

        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        // Starts empty for a first load; after a view is recreated it becomes the cached result's
        // own list, so the adapter shares that list rather than a copy.
        List<HotVideo> hotVideoList = new ArrayList<>();

        if (hotVideos != null) {
            hotVideoList = hotVideos.getHotVideoList();
        }

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                downloadHotVideos(region);
            }
        });

        initRecyclerView(view, hotVideoList);

        // Runs on every view creation; with a cached result or a loader still running it returns
        // without starting anything.
        downloadHotVideos(region);
        return view;
    }

    /**
     * リサイクラービューの初期化を行う.
     *
     * @param view 対象ビュー.
     * @param items 表示するアイテム群.
     */
    private void initRecyclerView(View view, List<HotVideo> items) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapter(items));


        // The detector returns true only for the up event of a single tap, so scrolling or a long
        // press opens no dialog.
        final GestureDetector mGestureDetector =
                new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


                // The row under the touch point; null when the touch falls between or below rows,
                // in which case nothing happens.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());

                if (mGestureDetector.onTouchEvent(e) && childView != null) {

                    RecyclerAdapter.ViewHolder holder
                            = (RecyclerAdapter.ViewHolder)rv.getChildViewHolder(childView);

                    // Gives the tapped row its pressed look while the dialog opens.
                    childView.setPressed(true);

                    String[] selections = getActivity().getResources().
                            getStringArray(R.array.youtube_dialog_list_selections);

                    ListView listView = new ListView(getActivity());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_list_item_1, selections);
                    listView.setAdapter(adapter);

                    final AlertDialog dialog = DialogUtil
                            .createCustomDialog(getActivity(), listView,
                                    R.string.youtube_list_dialog_title);
                    dialog.show();

                    // The video last bound to this holder by onBindViewHolder, which is the row
                    // that was tapped.
                    final HotVideo item = holder.getItem();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            dialog.dismiss();

                            // Positions follow the order of youtube_dialog_list_selections: 0
                            // plays the video, 1 shares it; any other position does nothing.
                            switch (position) {
                                case 0:
                                    String videoStart = "https://www.youtube.com/watch?v=";
                                    String url = item.getUrl();
                                    String videoID = url.substring(
                                            videoStart.indexOf(videoStart) + videoStart.length());
                                    LogUtil.debug(getClass(), "videoId : " + videoID);
                                    Intent intent = new Intent(getActivity(), VideoPopUpDialog.class);
                                    intent.putExtra(VideoPopUpDialog.INTENT_VIDEO_ID_KEY, videoID);
                                    intent.putExtra(VideoPopUpDialog.INTENT_VIDEO_TITLE_KEY,
                                            item.getTitle());
                                    startActivity(intent);
                                    break;
                                case 1:
                                    // Plain-text send intent with the title as subject and the URL
                                    // as body, shown through a chooser so the user picks the
                                    // target app.
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, item.getUrl() + "\n");
                                    shareIntent.setType("text/plain");

                                    startActivity(Intent.createChooser(
                                            shareIntent, getString(R.string.action_share)));
                                    break;
                            }
                        }
                    });
                }
                // Always false, so the RecyclerView keeps handling the gesture and can still
                // scroll; opening the dialog is a side effect of watching the touch.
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

    /**
     * ホットビデオ情報を取得する.
     *
     * @param geo 地域情報.
     */
    private void downloadHotVideos(String geo) {

        // A load starts only when nothing is cached and no loader is running (a cancelled one
        // no longer counts). A recreated view reuses hotVideos instead of fetching again, and
        // repeated calls while loading are ignored.
        if (hotVideos == null
                && (hotVideosLoader == null
                || hotVideosLoader.getStatus() != AsyncTask.Status.RUNNING
                || hotVideosLoader.isCancelled())) {
            hotVideosLoader = new HotVideosLoader(new OnHotVideosListener() {
                @Override
                public void onReady() {

                    // The spinner is shown when the loader reports it is starting and hidden again
                    // on both success and error.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(HotVideos result) {

                    progressBar.setVisibility(View.GONE);

                    // Stored before the list is updated, so later calls to downloadHotVideos,
                    // including from a recreated view, skip the load.
                    hotVideos = result;
                    List<HotVideo> items = result.getHotVideoList();

                    updateRecyclerView(items);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    // After a failure the list stays as it was and only the retry button offers a
                    // new attempt.
                    retryButton.setVisibility(View.VISIBLE);
                }
            });

            // The region is the second of the four string arguments. An AsyncTask can execute only
            // once, which is why each load builds a new loader.
            hotVideosLoader.execute("", geo, "0", "0");
        }
    }

    /**
     * 取得した情報を元にリクラーサビューを更新する.
     *
     * @param items 表アイテム群.
     */
    private void updateRecyclerView(List<HotVideo> items) {

        // An empty result leaves the list unchanged. Items are appended, so a region switch must
        // clear the adapter first or the old rows would remain above the new ones.
        if (items.size() > 0) {
            LogUtil.debug(getClass(), "更新 : " + items.size());
            ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(items);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        LogUtil.debug(getClass(), "onDestroyView");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        LogUtil.debug(getClass(), "onDestroy");
    }

    /**
     * リクラーサビューのアダプタークラス.
     */
    public class RecyclerAdapter
            extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>  {

        /**
         * The same list object the constructor received; clear and addAll change it in place
         * rather than replacing it.
         */
        private List<HotVideo> dataSource;

        /**
         * コンストラクター.
         *
         * @param dataArgs 基にするデータ.
         */
        public RecyclerAdapter(List<HotVideo> dataArgs) {

            this.dataSource = dataArgs;
        }

        /**
         * Empties the list but does not notify the view; the caller calls notifyDataSetChanged
         * afterwards.
         */
        public void clear() {

            if (dataSource != null) {
                dataSource.clear();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflate the custom layout
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.youtube_video_list_item, viewGroup, false);

            // Return a new holder instance
            return new ViewHolder(view);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // Get the data model based on position
            HotVideo item = dataSource.get(position);

            // Set item views based on your views and data model
            viewHolder.item = item;

            String imgUrl = item.getImgUrl();

            // Picasso rejects an empty path but accepts null, which starts no download, so an item
            // without a thumbnail URL does not throw.
            if (imgUrl.isEmpty()) {
                imgUrl = null;
            }

            viewHolder.durationText.setText(item.getLength());
            viewHolder.rankText.setText(String.valueOf(item.getRank()));
            viewHolder.titleText.setText(item.getTitle());
            viewHolder.text1.setText(
                    getString(R.string.youtube_recent_daily_views, item.getDailyViewCount()));
            viewHolder.text2.setText(item.getUserName());

            // Each branch sets the visibility of both the rank text and the award image because
            // holders are reused; without the last branch a row recycled from a top-three item
            // would keep its award icon.
            if (item.isGold()) {
                setAwardImage(viewHolder, R.drawable.award_first);
            } else if (item.isSilver()) {
                setAwardImage(viewHolder, R.drawable.award_second);
            } else if (item.isBronze()) {
                setAwardImage(viewHolder, R.drawable.award_third);
            } else {

                viewHolder.awardImage.setVisibility(View.INVISIBLE);
                viewHolder.rankText.setVisibility(View.VISIBLE);

                // Resets the background, since a reused view may have been given another one.
                viewHolder.rankText.setBackgroundColor(
                        ContextCompat.getColor(getActivity(), android.R.color.transparent));
            }

            // RGB_565 stores two bytes per pixel instead of four and drops transparency, halving
            // memory for the thumbnails.
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .tag(getActivity())
                    .into(viewHolder.thumbImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        /**
         * ホットビデオのコンテイナーに賞のアイコンを設定する.
         *
         * @param viewHolder
         * @param imageId
         */
        protected void setAwardImage(ViewHolder viewHolder, int imageId) {

            // The award icon replaces the rank number in the same spot, so the number is hidden
            // rather than shown next to the icon.
            viewHolder.rankText.setVisibility(View.INVISIBLE);
            viewHolder.awardImage.setVisibility(View.VISIBLE);
            viewHolder.awardImage.setImageResource(imageId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemCount() {

            // Size of the shared list, so rows added by updateRecyclerView or removed by clear
            // show up once the adapter is notified.
            return dataSource.size();
        }

        /**
         * リクラーサビュー・ビューホルダー.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView rankText;
            protected ImageView awardImage;
            protected TextView titleText;
            protected TextView durationText;
            protected TextView text1;
            protected TextView text2;
            protected ImageView thumbImage;
            /**
             * Set in onBindViewHolder and read through getItem by the touch listener to find the
             * video of a tapped row.
             */
            protected HotVideo item;

            public ViewHolder(View itemView) {

                super(itemView);

                rankText = (TextView) itemView.findViewById(R.id.rank);
                awardImage = (ImageView) itemView.findViewById(R.id.awardImage);
                titleText = (TextView) itemView.findViewById(R.id.title);
                durationText = (TextView) itemView.findViewById(R.id.duration);
                text1 = (TextView) itemView.findViewById(R.id.text1);
                text2 = (TextView) itemView.findViewById(R.id.text2);
                thumbImage = (ImageView) itemView.findViewById(R.id.thumbnail);
            }

            public HotVideo getItem() {
                return item;
            }
        }
    }
}
