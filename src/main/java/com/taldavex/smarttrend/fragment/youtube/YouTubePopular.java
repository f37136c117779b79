/*
 * Shows a ranked list of popular YouTube videos for a channel chosen by locale or by the user.
 * Loading uses two chained tasks: a playlist search on the channel, whose first result id is then
 * passed to a playlist-items task. The returned items are kept in videoResult and appended to the
 * adapter's list. The options menu lets the user pick another country, which saves the choice,
 * cancels running tasks, clears the list and starts a new load. Tapping a row opens a dialog to
 * play the video in a pop-up activity or to share it.
 */
package com.taldavex.smarttrend.fragment.youtube;

import android.app.Activity;
import android.content.Context;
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
import com.taldavex.smarttrend.asynctask.youtube.SearchPlaylistItemsTask;
import com.taldavex.smarttrend.asynctask.youtube.SearchPlaylistTask;
import com.taldavex.smarttrend.listener.youtube.OnSearchPlaylistItemsListener;
import com.taldavex.smarttrend.listener.youtube.OnSearchPlaylistListener;
import com.taldavex.smarttrend.model.youtube.Item;
import com.taldavex.smarttrend.model.youtube.SearchResult;
import com.taldavex.smarttrend.model.youtube.Thumbnail;
import com.taldavex.smarttrend.model.youtube.VideoResult;
import com.taldavex.smarttrend.util.DialogUtil;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.PreferenceUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YouTubePopular extends Fragment {
    /**
     * Preference key under which the channel choice persists; read in onCreate, written in
     * changeCountry.
     */
    private static final String YOUTUBE_POPULAR_CHANNEL = "channel_key";
    private SearchPlaylistItemsTask searchPlaylistItemsTask;
    private SearchPlaylistTask searchPlaylistTask;
    private RecyclerView recyclerView;
    private String channelId;
    private CircularProgressBar progressBar;
    /**
     * Cached result of the last successful load; while it is non-null, searchPlayListItems returns
     * at once, so a recreated view reuses it instead of fetching again.
     */
    private VideoResult videoResult;
    /**
     * Kept so that a second tap on the menu item does not stack another country dialog over a
     * visible one.
     */
    private AlertDialog dialog;
    private Button retryButton;

    public static YouTubePopular newInstance() {
        return new YouTubePopular();
    }

    public YouTubePopular() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final String jaChannelId = getString(R.string.youtube_popular_channel_id_167);
        final String usChannelId = getString(R.string.youtube_popular_channel_id_168);
        // 初期表示の場合は、オプションメニューで選択された値を取り出す。
        channelId = PreferenceUtil.getString(getActivity(), YOUTUBE_POPULAR_CHANNEL, null);
        // With no saved choice, the default depends only on the device locale: exactly
        // Locale.JAPAN (ja_JP) picks the Japanese channel, and any other locale, including plain
        // Japanese with no country, picks the US one.
        if (channelId == null) {
            channelId = !Locale.getDefault().equals(Locale.JAPAN) ? usChannelId : jaChannelId;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the item only while the Popular tab is current according to the static
        // YouTubeTab.currentTab; otherwise it returns false without acting.
        if (YouTubeTab.currentTab != YouTubeTab.TabItem.Popular) {
            LogUtil.debug(getClass(), "違うページが表示されている");
            return false;
        }
        if (item.getItemId() == R.id.moreOption) {
            if (dialog != null && dialog.isShowing()) {
                return false;
            }

            String[] countries = getResources().getStringArray(R.array.youtube_home_region_names);
            // Names and channel ids are parallel arrays: the tapped index which selects
            // values[which], so both resources must keep the same order and length.
            final String[] values = getResources().getStringArray(R.array.youtube_popular_channel_ids);
            dialog = new AlertDialog.Builder(getActivity())
                    .setItems(countries, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String value = values[which];
                            // Choosing the channel already shown does nothing, so there is no
                            // needless reload.
                            if (!value.equals(channelId)) {
                                channelId = value;
                                LogUtil.debug(getClass(), "value : " + value);
                                changeCountry(value);
                            }
                        }
                    }).create();

            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after onCreateView, since it reads recyclerView. Tasks are cancelled before
     * videoResult is cleared because searchPlayListItems starts a load only when videoResult is
     * null and no uncancelled task is running. The adapter's list is emptied in place, so if it is
     * a cached videoResult's item list, that list empties too.
     */
    private void changeCountry(String newChannelId) {
        // 選択された値は保持しておく
        PreferenceUtil.setString(getActivity(), YOUTUBE_POPULAR_CHANNEL, newChannelId);
        // 実行中の場合はキャンセルする
        if (searchPlaylistTask != null && searchPlaylistTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchPlaylistTask.cancel(true);
        }
        if (searchPlaylistItemsTask != null && searchPlaylistItemsTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchPlaylistItemsTask.cancel(true);
        }
        // RecyclerViewをクリアする。
        RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
        adapter.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        videoResult = null;
        // Searches with the field channelId, which the dialog handler has already set to the same
        // value as newChannelId.
        searchPlayListItems(channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(getClass(), "onCreateView");
        View view = inflater.inflate(R.layout.fragment_youtube_popular_videos, container, false);
        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        // With a cached result, the adapter gets videoResult's own item list, so the adapter and
        // the cache share one list; otherwise it starts from a fresh empty list.
        List<Item> items = videoResult != null ? videoResult.getItems() : new ArrayList<Item>();
        initRecyclerView(view, items);

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself and retries with the current channel; each failure path below shows
                // it again.
                retryButton.setVisibility(View.GONE);
                searchPlayListItems(channelId);
            }
        });
        // Runs on every view creation, but returns at once when results are cached or a load is
        // already in flight.
        searchPlayListItems(channelId);


        return view;
    }

    /**
     * Starts at most one load: nothing happens if results exist or if either search task is still
     * running and not cancelled.
     */
    private void searchPlayListItems(String startChannelId) {
        if (videoResult != null) {
            return;
        }

        if (searchPlaylistTask != null && searchPlaylistTask.getStatus() == AsyncTask.Status.RUNNING
                && !searchPlaylistTask.isCancelled()) {
            return;
        }

        if (searchPlaylistItemsTask != null && searchPlaylistItemsTask.getStatus() == AsyncTask.Status.RUNNING
                && !searchPlaylistItemsTask.isCancelled()) {
            return;
        }
        searchPlaylistTask = new SearchPlaylistTask(new OnSearchPlaylistListener() {
            @Override
            public void onReady() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(SearchResult searchResult) {
                if (!searchResult.getVideoIds().isEmpty()) {
                    // Only the first id of the search result is used, and it is passed on as a
                    // playlist id to the second task.
                    String playlistId = searchResult.getVideoIds().get(0);
                    searchPlaylistItemsTask = new SearchPlaylistItemsTask(new OnSearchPlaylistItemsListener() {
                        @Override
                        public void onSuccess(VideoResult result) {
                            progressBar.setVisibility(View.GONE);

                            if (!result.getItems().isEmpty()) {
                                LogUtil.debug(getClass(), "item.size() : " + result.getItems().size());
                                // The first page becomes the cache, and a later one merges its
                                // page info and items into it; either way only the new items are
                                // appended to the adapter.
                                if (videoResult == null) {
                                    videoResult = result;
                                } else {
                                    videoResult.setPageInfo(result.getPageInfo());
                                    videoResult.addItems(result.getItems());
                                }
                                updateRecyclerView(result.getItems());
                            } else {
                                LogUtil.error(getClass(), "エラー処理");
                                progressBar.setVisibility(View.GONE);
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError() {
                            LogUtil.error(getClass(), "エラー処理");
                            progressBar.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    });
                    // This second task starts only from inside the first task's success callback,
                    // so within one load the two never run together.
                    searchPlaylistItemsTask.execute(playlistId, "50");
                } else {
                    LogUtil.error(getClass(), "エラー処理");
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                LogUtil.error(getClass(), "onError");
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // The progress bar is shown through this listener's onReady; each error path hides it and
        // shows the retry button.
        searchPlaylistTask.execute("Popular", "50", "", "relevance", startChannelId);
    }

    private void updateRecyclerView(List<Item> items) {
        // RecyclerViewを更新する。
        if (items.size() > 0) {
            LogUtil.debug(getClass(), "更新 : " + items.size());

            RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
            // Appends straight to the adapter's backing list; notifyDataSetChanged then redraws
            // all rows, not just the inserted range.
            adapter.dataSource.addAll(items);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void initRecyclerView(View view, List<Item> items) {
        // RecyclerViewを表示する。
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapter(items));
        // onSingleTapUp returns true, so the detector's onTouchEvent returns true only on the up
        // event of a tap, not on scrolls or long presses.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // The row is looked up first, but the detector is fed every event so that it sees
                // the whole gesture; a dialog opens only when a tap ends over a row.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                LogUtil.debug(getClass(), "click : test");
                if (mGestureDetector.onTouchEvent(motionEvent) && child != null) {
                    RecyclerAdapter.ViewHolder vh = (RecyclerAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
                    child.setPressed(true);
                    LogUtil.debug(getClass(), "videoId : test");
                    String[] listDialogItems = getActivity().getResources().getStringArray(R.array.youtube_dialog_list_selections);
                    ListView listView = new ListView(getActivity());
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listDialogItems);
                    listView.setAdapter(adapter);
                    final AlertDialog dialog = DialogUtil.createCustomDialog(getActivity(), listView, R.string.youtube_list_dialog_title);
                    dialog.show();
                    // Taken from the holder, which onBindViewHolder last pointed at this row's
                    // data.
                    final Item item = vh.getItem();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // Positions follow the order of the youtube_dialog_list_selections
                            // array: 0 plays, 1 shares, and any other entry only closes the
                            // dialog.
                            switch (position) {
                                case 0: // 再生
                                    String videoId = item.getSnippet().getResourceId().getVideoId();
                                    LogUtil.debug(getClass(), "videoId : " + videoId);
                                    // Play hands the video id and title to VideoPopUpDialog under
                                    // its intent keys.
                                    Intent intent = new Intent(getActivity(), VideoPopUpDialog.class);
                                    intent.putExtra(VideoPopUpDialog.INTENT_VIDEO_ID_KEY, videoId);
                                    intent.putExtra(VideoPopUpDialog.INTENT_VIDEO_TITLE_KEY, item.getSnippet().getTitle());
                                    startActivity(intent);
                                    break;
                                case 1: // 共有
                                    // Share sends the title as subject and a watch link built from
                                    // the video id as plain text, through a system chooser.
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getSnippet().getTitle());
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://m.youtube.com/watch?v=" + item.getSnippet().getResourceId().getVideoId() + "\n");
                                    shareIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                // Always returns false, so the RecyclerView keeps handling scrolling; the tap is
                // acted on here without consuming the event.
                return false;
            }


            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                LogUtil.debug(getClass(), "onRequestDisallowInterceptTouchEvent");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * RecyclerViewのアダプタークラス
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        /**
         * ViewHolderクラス。
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView rankText;
            protected ImageView awardImage;
            protected TextView titleText;
            protected TextView durationText;
            protected TextView text1;
            protected TextView text2;
            protected ImageView thumbImage;
            protected Item item;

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

            public Item getItem() {
                return item;
            }
        }


        /**
         * This is the list passed in, which may be videoResult's item list, so clear and the
         * fragment's addAll change that list directly.
         */
        private List<Item> dataSource;

        public RecyclerAdapter(List<Item> dataArgs) {
            dataSource = dataArgs;
        }

        public void clear() {
            if (dataSource != null) {
                dataSource.clear();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_video_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Item item = dataSource.get(position);
            holder.item = item;
            holder.rankText.setText(String.valueOf(item.getRank()));

            String imgUrl = item.getSnippet().getImageUrl(Thumbnail.Type.MEDIUM);
            // An empty thumbnail URL becomes null, because Picasso rejects an empty path with an
            // exception, while a null one just loads no image.
            if (imgUrl.isEmpty()) {
                imgUrl = null;
            }

            holder.titleText.setText(item.getSnippet().getTitle());

            // Hidden on every bind, so a recycled row never shows them.
            holder.text1.setVisibility(View.INVISIBLE);
            holder.text2.setVisibility(View.INVISIBLE);

            // Rows flagged gold, silver or bronze show an award image in place of the number. The
            // other branch must reset both views, because a holder may be recycled from a medal
            // row.
            if (item.isGold()) {
                setAwardImage(holder, R.drawable.award_first);
            } else if (item.isSilver()) {
                setAwardImage(holder, R.drawable.award_second);
            } else if (item.isBronze()) {
                setAwardImage(holder, R.drawable.award_third);
            } else {
                holder.awardImage.setVisibility(View.INVISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            }

            // 画像読み込み
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .tag(getActivity())
                    .into(holder.thumbImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        /**
         * 優秀な画像を表示する処理
         *
         * @param holder
         * @param imageId
         */
        protected void setAwardImage(final ViewHolder holder, int imageId) {
            // Hides the rank number so only the medal shows; the non-medal branch in
            // onBindViewHolder reverses this.
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.awardImage.setVisibility(View.VISIBLE);
            holder.awardImage.setImageResource(imageId);
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

    }
}
