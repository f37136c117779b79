/*
 * Shows popular Instagram media as a three-column grid, loading pages in the background and adding
 * each page both to the grid's own list and to a Media object kept on the application.
 * onCreateView builds the layout, then starts a first load only when the application holds no
 * Media yet. Scrolling to the end starts a follow-up load that shows a full-width footer spinner
 * instead of the central one. searchPopularTask tracks the latest load so a new one does not start
 * while it is RUNNING. Tapping a cell opens the detail pager, and on return the grid is refilled
 * from the cached Media if the sizes differ.
 */
package com.taldavex.smarttrend.fragment.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartTrendApplication;
import com.taldavex.smarttrend.activity.instagram.MediaDetailPager;
import com.taldavex.smarttrend.api.instagram.InstagramAPI;
import com.taldavex.smarttrend.model.instagram.Data;
import com.taldavex.smarttrend.model.instagram.Media;
import com.taldavex.smarttrend.util.EndlessScrollListener;
import com.taldavex.smarttrend.util.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The application's Media acts as a cache that outlives this fragment, so a recreated fragment
 * fills its adapter from it and skips the first network load.
 */
public class InstagramGallery extends Fragment {

    /**
     * 詳細画面の戻り時に利用するリクエストコード
     */
    public static int REQUEST_CODE_MEDIA_PAGER = 10;

    /**
     * Set in onCreate; it holds the Media list that each successful load appends to and that
     * onActivityResult reloads from.
     */
    private SmartTrendApplication application;
    /**
     * メディア人気検索の非同期処理
     */
    private AsyncTask searchPopularTask;


    /**
     * Central spinner used only by the first load; follow-up loads show the adapter footer
     * instead.
     */
    protected CircularProgressBar progress;

    /**
     * Made visible by SearchMediaTask.retry after a first load returns no data.
     */
    protected Button retryButton;

    protected RecyclerView recyclerView;

    public static InstagramGallery newInstance() {
        return new InstagramGallery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the app's Application object is a
        // SmartTrendApplication.
        application = (SmartTrendApplication) getActivity().getApplication();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(getClass(), "onCreateView");

        View view = inflater.inflate(R.layout.fragment_instagram_popular_gallery, container, false);
        // initLayout must run before searchMediaPopular, because the task's onPreExecute touches
        // progress or the adapter footer right away.
        initLayout(view);
        // With readMore false nothing is fetched when Media is already cached, so a recreated
        // fragment shows the list initRecyclerView copied in.
        searchMediaPopular(false);
        return view;
    }

    /**
     * 画面のレイアウト初期化処理
     *
     * @param view
     */
    protected void initLayout(View view) {
        progress = (CircularProgressBar) view.findViewById(R.id.progressBar);
        initRetryButton(view);
        initRecyclerView(view);
    }

    /**
     * リトライボタンの初期化処理
     *
     * @param view
     */
    protected void initRetryButton(View view) {
        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button hides itself before retrying; retry shows it again if this attempt
                // also returns nothing.
                retryButton.setVisibility(View.GONE);
                searchMediaPopular(false);
            }
        });
    }

    /**
     * メディア人気検索
     *
     * @param readMore 取得済みの続きから読み込む場合はtrue
     */
    private void searchMediaPopular(boolean readMore) {
        // A load starts only if it is a follow-up or nothing is cached, and no earlier task is
        // RUNNING. Example: readMore false with cached Media does nothing; readMore true while a
        // task runs also does nothing; a PENDING or FINISHED task does not block.
        if ((readMore || application.getMedia() == null) &&
                (searchPopularTask == null || searchPopularTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // Both task types make the same request; the choice only decides which loading
            // indicator shows and whether a failure reveals the retry button.
            searchPopularTask = readMore ? new SearchMoreTask() : new SearchMediaTask();
            // The empty-string argument is ignored by doInBackground.
            searchPopularTask.execute("");
        }
    }

    /**
     * RecyclerViewの初期化処理
     *
     * @param view
     */
    protected void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The adapter gets its own list, filled from the cached Media, so every later page must be
        // added to both lists separately.
        List<Data> dataList = new ArrayList<Data>();
        if (application.getMedia() != null) {
            dataList.addAll(application.getMedia().getDataList());
        }
        final RecyclerAdapter adapter = new RecyclerAdapter(dataList);

        recyclerView.setAdapter(adapter);
        // The footer takes all 3 spans so it sits alone on its row; each photo takes 1. Example:
        // with 9 photos and the footer shown, positions 0 to 8 fill three rows and the footer at
        // position 9 fills the fourth.
        final int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case RecyclerAdapter.VIEW_TYPE_FOOTER:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The cast works because GridLayoutManager extends LinearLayoutManager.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void OnScrollEnd() {
                LogUtil.debug(getClass(), "OnScrollEnd");
                // Follow-up loads start only once a first page is cached, so scrolling never
                // starts a first load with the footer style.
                if (application.getMedia() != null) {
                    searchMediaPopular(true);
                }
            }
        });


        // タップ処理
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report a finished single tap.
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                if (mGestureDetector.onTouchEvent(e) && childView != null) {
                }
                // Returning false means touches are never intercepted, so the cell click listener
                // set in ViewHolder handles taps.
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

    protected void updateRecyclerView(List<Data> dataList) {
        // Appends to the adapter's list only; the caller updates the cached Media itself. An empty
        // page skips the full redraw.
        if (dataList.size() > 0) {
            LogUtil.debug(getClass(), "更新 : " + dataList.size());

            ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(dataList);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.debug(getClass(), "onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still loading would add its page to the cache as well as the next fragment's
        // (after a rotation, say), so it is cancelled with this fragment.
        if (searchPopularTask != null) {
            searchPopularTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(getClass(), "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the adapter's count differs from the cached list's, the adapter is emptied and
        // refilled from the cache. Example: the grid shows 40 while the cache holds 60, so it is
        // cleared, given all 60 and redrawn; equal sizes leave it as is.
        if (requestCode == REQUEST_CODE_MEDIA_PAGER && resultCode == Activity.RESULT_OK) {
            Media media = application.getMedia();
            // Defaults to 0 when the extra is absent, which scrolls the grid back to the top.
            int position = data.getIntExtra("position", 0);
            int itemSize = ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.size();
            if (itemSize != media.getDataList().size()) {
                LogUtil.debug(getClass(), "GridView全体を更新");
                ((RecyclerAdapter) recyclerView.getAdapter()).clear();
                ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(media.getDataList());
                recyclerView.getAdapter().notifyDataSetChanged();
            }else{
                LogUtil.debug(getClass(), "更新なし");
            }

            LogUtil.debug(getClass(), "position : " + position);
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * RecyclerViewにセットするアダプタ
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The span lookup and onCreateViewHolder test only for the footer type; any other type is
         * treated as a photo cell.
         */
        public static final int VIEW_TYPE_DATA = 0;

        public static final int VIEW_TYPE_FOOTER = 1;

        /**
         * データソース
         */
        private List<Data> dataSource;

        /**
         * 下部にローディングを表示するかどうか
         */
        private boolean isFooterEnabled;

        /**
         * Instagramの写真1つ分を保持するViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            protected ImageView postImage;

            protected ImageView playImage;

            protected ImageView profileImage;

            protected TextView userNameText;

            protected TextView commentText;

            protected ImageView likeImage;

            protected TextView likeText;

            protected Data item;

            public ViewHolder(View itemView) {
                super(itemView);
                // The whole cell is the click target for onClick below.
                itemView.setOnClickListener(this);
                postImage = (ImageView) itemView.findViewById(R.id.postImage);
                playImage = (ImageView) itemView.findViewById(R.id.playImage);
                profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
                userNameText = (TextView) itemView.findViewById(R.id.username);
                commentText = (TextView) itemView.findViewById(R.id.commentNumText);
                likeImage = (ImageView) itemView.findViewById(R.id.likeImage);
                likeText = (TextView) itemView.findViewById(R.id.likeNumText);
            }

            public Data getItem() {
                return item;
            }

            @Override
            public void onClick(View v) {
                LogUtil.debug(getClass(), "onClick");
                // A cancelled task gets onCancelled instead of onPostExecute, so its page is added
                // neither to the grid nor to the cache.
                if (searchPopularTask != null && searchPopularTask.getStatus() == AsyncTask.Status.RUNNING) {
                    searchPopularTask.cancel(true);
                }
                // The adapter position is sent to the pager as the position extra, and
                // onActivityResult scrolls to the value that comes back.
                int position = recyclerView.getChildAdapterPosition(v);
                LogUtil.debug(getClass(), "position : " + position);
                Intent intent = new Intent(getActivity(), MediaDetailPager.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_MEDIA_PAGER);
            }

        }

        /**
         * ローディングを表示するViewHolder
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            protected CircularProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        /**
         * Keeps the given list itself rather than a copy, so the fragment's direct
         * dataSource.addAll calls change what the adapter shows.
         */
        public RecyclerAdapter(List<Data> dataArgs) {
            this.dataSource = dataArgs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_FOOTER:
                    // フッター
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
                    holder = new FooterViewHolder(footerView);
                    break;
                default:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instagram_gallery_item, parent, false);
                    holder = new ViewHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The size check skips the footer slot, whose position equals dataSource.size(), so
            // footer holders get no binding.
            if (holder instanceof ViewHolder && position < dataSource.size()) {
                Data data = dataSource.get(position);
                // Loads the thumbnail asynchronously into the cell; fit with centerCrop fills the
                // cell exactly, and RGB_565 uses 2 bytes per pixel instead of 4.
                Picasso.with(getActivity()).
                        load(data.getImages().get("thumbnail").getUrl()).
                        fit().
                        centerCrop().
                        placeholder(R.drawable.empty_150_150).
                        config(Bitmap.Config.RGB_565).
                        tag(getActivity()).
                        into(((ViewHolder) holder).postImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });

                Picasso.with(getActivity()).
                        load(data.getUser().getProfilePicture()).
                        config(Bitmap.Config.RGB_565).
                        tag(getActivity()).
                        into(((ViewHolder) holder).profileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });

                ((ViewHolder) holder).userNameText.setText(data.getUser().getUserName());
                ((ViewHolder) holder).commentText.setText("" + data.getComments().getCount());
                ((ViewHolder) holder).likeText.setText("" + data.getLikes().getCount());
                // Cells are recycled, so the heart icon is set in both branches to avoid a reused
                // cell keeping the previous item's state.
                if (data.isUserHasLiked()) {
                    ((ViewHolder) holder).likeImage.setImageResource(R.drawable.heart_on);
                } else {
                    ((ViewHolder) holder).likeImage.setImageResource(R.drawable.heart);
                }
                // Both visibility branches are set for the same reason, so a recycled cell never
                // keeps a stale play icon.
                if(data.isVideo()){
                    ((ViewHolder) holder).playImage.setVisibility(View.VISIBLE);
                }else{
                    ((ViewHolder) holder).playImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Empties the list in place without notifying; callers redraw afterwards.
         */
        public void clear() {
            if (dataSource != null) {
                dataSource.clear();
            }
        }

        /**
         * 下部にローディングを表示するかどうか
         *
         * @param isEnabled
         */
        public void showFooter(boolean isEnabled) {
            // Redraws the whole grid because getItemCount changes by one.
            isFooterEnabled = isEnabled;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: 30 photos with the footer shown gives 31 items, the last one being the
            // footer.
            return isFooterEnabled ? dataSource.size() + 1 : dataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the data size counts as the footer while it is enabled.
            return (isFooterEnabled && position >= dataSource.size()) ? VIEW_TYPE_FOOTER : VIEW_TYPE_DATA;
        }
    }

    /**
     * メディア人気検索用の非同期処理
     */
    public class SearchMediaTask extends AsyncTask<Object, String, Media> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Media doInBackground(Object... params) {
            // A JSON or I/O failure is logged and yields null, which onPostExecute treats as a
            // failed load.
            Media ret = null;
            try {
                ret = InstagramAPI.getMediaPopular(); // 最新の人気のUPを取得
            } catch (JSONException | IOException e) {
                LogUtil.error(getClass(), e.toString());
            }
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Media result) {
            super.onPostExecute(result);
            dismissLoading();

            // The first page becomes the cached Media itself while the adapter gets a copy of its
            // items; later pages are appended to both lists.
            if (result != null) {
                updateRecyclerView(result.getDataList());
                if (application.getMedia() == null) {
                    application.setMedia(result);
                } else {
                    application.getMedia().getDataList().addAll(result.getDataList());
                }
            } else {
                // SearchMoreTask overrides retry with an empty body, so a failed follow-up only
                // hides the footer.
                retry();
            }
        }

        /**
         * リトライ処理
         */
        protected void retry() {
            retryButton.setVisibility(View.VISIBLE);
        }

        /**
         * ローディングを表示
         */
        protected void showLoading() {
            progress.setVisibility(View.VISIBLE);
        }

        /**
         * ローディングを非表示
         */
        protected void dismissLoading() {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Same request and result handling as SearchMediaTask, but it shows the adapter footer as its
     * indicator and never reveals the retry button.
     */
    public class SearchMoreTask extends SearchMediaTask {

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute and so dismissLoading, so the footer is hidden here
            // instead.
            LogUtil.debug(getClass(), "キャンセルされたよー");
            ((RecyclerAdapter) recyclerView.getAdapter()).showFooter(false);
        }

        @Override
        protected void retry() {
        }

        @Override
        protected void dismissLoading() {
            ((RecyclerAdapter) recyclerView.getAdapter()).showFooter(false);
        }

        @Override
        protected void showLoading() {
            ((RecyclerAdapter) recyclerView.getAdapter()).showFooter(true);
        }
    }

}
