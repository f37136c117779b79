/*
 * Shows image thumbnails for one or more keywords in a three-column grid, loading them page by
 * page through GoogleTrendsAPI.searchImages on an AsyncTask. The first keyword is searched when
 * the view is created. A spinner appears when there are two or more keywords, and choosing another
 * keyword resets the results and searches again. Reaching the end of the scroll starts a
 * SearchImageMore task, which shows a footer spinner instead of the central progress bar.
 * searchResults holds the accumulated pages and the cursor, and the adapter's list mirrors it.
 * Tapping a tile opens ImageDetailPager, whose returned results can replace the grid.
 */
package com.taldavex.smarttrend.fragment.google;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.taldavex.smarttrend.ImageDetailPager;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.model.google.ImageData;
import com.taldavex.smarttrend.model.google.ImgSearchResults;
import com.taldavex.smarttrend.util.EndlessScrollListener;
import com.taldavex.smarttrend.util.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RelatingImages extends Fragment {

    // この変数を書き換えて、初期位置指定可能
    private final int defaultPosition = 0;
    /**
     * Number of API pages fetched in one run for a first search or a keyword change.
     * SearchImageTask loops up to this many times and stops early when the cursor reports no next
     * page.
     */
    private final int firstRequest = 3;

    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise a return from
     * the image pager.
     */
    public static final int REQUEST_CODE_IMAGE_PAGER = 10;
    /**
     * The most recently started task. searchImages starts a new one only when this is null or not
     * RUNNING, and a keyword change or a tile tap cancels it.
     */
    protected SearchImageTask searchImagesTask;
    /**
     * All pages fetched so far for the current keyword. Null means nothing has been fetched yet,
     * so the next search starts at offset "0". Otherwise its cursor decides whether another page
     * exists and where it starts.
     */
    protected ImgSearchResults searchResults;
    /**
     * Keywords from the fragment arguments.
     */
    protected String[] keywords;
    /**
     * The keyword currently shown. It starts as keywords[0] and is changed by the spinner.
     */
    protected String keyword;
    /**
     * Binds image items plus an optional trailing footer row that shows a loading indicator while
     * more pages are fetched.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEW_TYPE_DATA = 0;
        public static final int VIEW_TYPE_FOOTER = 1;

        /**
         * Edited in place by clear, updateRecyclerView and onActivityResult. Each caller must call
         * notifyDataSetChanged afterwards.
         */
        private List<ImageData> dataSource;
        /**
         * When true, one extra position past the data is counted and rendered as the footer.
         */
        private boolean isFooterEnabled;

        public RecyclerAdapter(List<ImageData> dataArgs){
            dataSource = dataArgs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType){
                case VIEW_TYPE_FOOTER://フッター
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer,parent,false);
                    holder = new FooterViewHolder(footerView);
                    break;

                default: //データ
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relating_images_item, parent, false);
                    holder = new ViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Footer holders need no binding; their progress bar is shown as the layout defines
            // it.
            if (holder instanceof ViewHolder){
                if (position < dataSource.size()){
                    ImageData item = dataSource.get(position);
                    // Loads the thumbnail URL scaled to fit the view and center-cropped, with a
                    // placeholder while loading. RGB_565 uses 2 bytes per pixel instead of 4 for
                    // ARGB_8888. The tag groups requests under the activity.
                    Picasso.with(getActivity())
                            .load(item.getTbUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.empty_150_150)
                            .config(Bitmap.Config.RGB_565)
                            .tag(getActivity())
                            .into(((ViewHolder)holder).postImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });

                }
            }
        }

        /**
         * Empties the list without notifying; callers follow it with notifyDataSetChanged.
         */
        public void clear(){
            if (dataSource != null) dataSource.clear();
        }

        /**
         * Notifies the whole set because the item count changes by one.
         */
        public void showFooter(boolean isEnabled) {
            this.isFooterEnabled = isEnabled;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // With 30 images and the footer on, the count is 31.
            return (isFooterEnabled) ? dataSource.size() + 1 : dataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 30 images and the footer on, position 30 is the footer and positions 0 to 29
            // are data.
            return ((isFooterEnabled) && (position >= dataSource.size())) ? VIEW_TYPE_FOOTER : VIEW_TYPE_DATA;
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {
            protected CircularProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            protected ImageView postImage;
            protected ImageData item;

            public ViewHolder(View itemView) {
                super(itemView);
                postImage = (ImageView) itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            public ImageData getItem() {
                return item;
            }

            /**
             * Cancels any running load, then opens ImageDetailPager with the accumulated results,
             * the tapped adapter position and the keyword.
             */
            @Override
            public void onClick(View v) {
                LogUtil.debug(getClass(),"onClick");

                // 遷移する時に読み込みが残っていたら終了
                if (searchImagesTask != null && searchImagesTask.getStatus() == AsyncTask.Status.RUNNING) {
                    searchImagesTask.cancel(true);
                }

                // 画像ページャに遷移
                int position = recyclerView.getChildAdapterPosition(v);
                Intent intent = new Intent(getActivity(), ImageDetailPager.class);
                // searchResults, not the adapter list, is sent. onActivityResult reads it back
                // with getSerializableExtra, so ImgSearchResults travels as a Serializable.
                intent.putExtra("search_results", searchResults);
                intent.putExtra("position", position);
                intent.putExtra("search_key", keyword);
                // Called on the fragment so the result comes back to this fragment's
                // onActivityResult with REQUEST_CODE_IMAGE_PAGER.
                startActivityForResult(intent, REQUEST_CODE_IMAGE_PAGER);
            }

        }
    }

    protected RecyclerView recyclerView;
    protected CircularProgressBar progress;
    protected Spinner keywordSpinner;
    protected Button retryButton;

    /**
     * Keywords go into the arguments bundle, which the framework keeps across fragment recreation.
     * onCreate reads them back.
     */
    public static RelatingImages newInstance(String[] keywords) {
        RelatingImages fragment = new RelatingImages();
        Bundle args = new Bundle();
        args.putStringArray("keywords", keywords);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywords = getArguments().getStringArray("keywords");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(getClass(),"onCreateView");

        View view = inflater.inflate(R.layout.fragment_relating_images, container, false);
        // If searchResults survived from an earlier view, initRecyclerView refills the grid from
        // it. The search below then continues from the cursor's next page instead of restarting at
        // "0".
        keyword = keywords[0];
        initLayout(view);
        // 最初の画像取得
        searchImages(false, keyword);

        return view;
    }

    protected void initLayout(View view) {
        progress = (CircularProgressBar) view.findViewById(R.id.progressBar);
        initSpinner(view);
        initRetryButton(view);
        initRecyclerView(view);
    }

    private void initSpinner(View view) {
        // With a single keyword no spinner is set up, and the container keeps the visibility set
        // in the layout.
        if (keywords.length > 1){
            // キーワードが二つ以上あるスピナーを表示
            view.findViewById(R.id.keywordContainer).setVisibility(View.VISIBLE);
            keywordSpinner = (Spinner) view.findViewById(R.id.keywordSpinner);
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, keywords);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            keywordSpinner.setSelection(0);
            keywordSpinner.setAdapter(spinnerAdapter);
            keywordSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Spinner spinner = (Spinner) parent;
                    String keyword = (String) spinner.getSelectedItem();
                    // Selecting the keyword already shown does nothing. This also ignores a
                    // selection callback for the current item.
                    if (! RelatingImages.this.keyword.equals(keyword) ){
                        changeKeyword(keyword);
                    } else {
                        LogUtil.debug(getClass(),"キーワードが同じ");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Skips the running and cursor checks in searchImages. It cancels any running task, empties
     * the grid and drops searchResults so the new keyword starts from offset "0" with firstRequest
     * pages.
     */
    private void changeKeyword(String keyword) {
        this.keyword = keyword;
        if (searchImagesTask != null && searchImagesTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchImagesTask.cancel(true);
        }
        ((RecyclerAdapter) recyclerView.getAdapter()).clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // 初期化
        searchResults = null;
        searchImagesTask = new SearchImageTask(firstRequest);
        searchImagesTask.execute(keyword, "0");
    }

    /**
     * SearchImageTask.retry shows this button after a failed request. A click hides it and runs a
     * non-paging search from the current cursor.
     */
    protected void initRetryButton(View view) {
        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                searchImages(false, keyword);
            }
        });
    }

    /**
     * more=false runs SearchImageTask with firstRequest pages and the central progress bar.
     * more=true runs SearchImageMore with one page and the footer. The start offset is "0" when
     * nothing has been fetched, otherwise the cursor's next page start.
     */
    private void searchImages(boolean more, String keyword) {
        // 既に実行中の場合は何もしない。
        if (searchImagesTask == null || searchImagesTask.getStatus() != AsyncTask.Status.RUNNING) {

            // これ以上取得できるページがなければ終了
            if (searchResults == null || searchResults.getCursor().nextPage()) {
                String start;
                if (searchResults != null) {
                    start = searchResults.getCursor().getNextPage().getStart();
                } else {
                    start = "0";
                }

                if (!more) {
                    searchImagesTask = new SearchImageTask(firstRequest);
                    searchImagesTask.execute(keyword, start);
                } else {
                    searchImagesTask = new SearchImageMore();
                    searchImagesTask.execute(keyword, start);
                }

            } else {
                LogUtil.debug(getClass(),"取得できるページがない");
            }
        }


    }

    /**
     * The adapter gets its own new list filled from searchResults, so later appends to the adapter
     * list do not touch searchResults.
     */
    protected void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        List<ImageData> dataList = new ArrayList<>();
        if (searchResults != null) {
            dataList.addAll(searchResults.getDataList());
        }

        final RecyclerAdapter adapter = new RecyclerAdapter(dataList);
        recyclerView.setAdapter(adapter);

        // Three columns. The span lookup gives the footer all 3 spans so it sits alone on a
        // full-width row, while each image takes 1.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int size;
                switch (adapter.getItemViewType(position)){
                    case RecyclerAdapter.VIEW_TYPE_FOOTER:
                        size = 3;
                        break;
                    default:
                        size =1;
                        break;
                }
                return size;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // GridLayoutManager extends LinearLayoutManager, so the cast holds. More pages are loaded
        // only once a first batch exists; before that the retry button is the way to search again.
        recyclerView.addOnScrollListener(new EndlessScrollListener(((LinearLayoutManager) recyclerView.getLayoutManager())) {
            @Override
            public void OnScrollEnd() {
                LogUtil.debug(getClass(), "OnScrollEnd");
                // 追加読み込み
                if (searchResults != null) {
                    searchImages(true, keyword);
                }
            }
        });

        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // onInterceptTouchEvent always returns false, so touches pass through to the item views
        // and their click listeners.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (mGestureDetector.onTouchEvent(e) && child != null) {
                }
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
     * Appends only the newly fetched page items to the adapter list. An empty list leaves the grid
     * untouched.
     */
    protected void updateRecyclerView(List<ImageData> dataList) {
        if (dataList.size() > 0) {
            LogUtil.debug(getClass(),"更新 : " + dataList.size());
            ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(dataList);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Takes the keyword and a start offset as its two parameters. requestCount defaults to 1,
     * which SearchImageMore relies on.
     */
    public class SearchImageTask extends AsyncTask<String, Void, ImgSearchResults> {
        protected int requestCount = 1;

        public SearchImageTask() {

        }

        public SearchImageTask(int requestCount) {
            this.requestCount = requestCount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 見た目の制御
            showLoading();
        }

        @Override
        protected ImgSearchResults doInBackground(String... params) {
            String query = params[0];
            String start = params[1];

            ImgSearchResults results = new ImgSearchResults();
            try {

                // Each pass fetches one page, overwrites the cursor and appends the items, so the
                // result holds every item but only the last page's cursor. For example, with 3
                // requests it fetches at "0", then at each next start, ending after 3 pages or
                // when no next page exists.
                for (int i = 0; i < requestCount; i++) {
                    LogUtil.debug(getClass(),"開始位置 : " + start);
                    ImgSearchResults tempResults = GoogleTrendsAPI.searchImages(query, start);

                    results.setCursor(tempResults.getCursor());
                    results.addAll(tempResults.getDataList());

                    // これ以上取得できるページがない
                    if (!results.getCursor().nextPage()) {
                        LogUtil.debug(getClass(),"これ以上取得できるデータがないので打ち切り");
                        break;
                    }

                    // 次のページのスタート位置を取得
                    start = tempResults.getCursor().getNextPage().getStart();
                }

                return results;

            } catch (JSONException | IOException e) {
                LogUtil.debug(getClass(),e.toString());
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Merges non-empty results into searchResults, creating it if null, and replaces the
         * cursor so the next search continues after the last page fetched. An empty result leaves
         * the cursor as it was. A null result calls retry.
         */
        @Override
        protected void onPostExecute(ImgSearchResults results) {
            dismissLoading();
            if (results != null) {

                if (results.getDataList().size() > 0) {
                    searchResults = (searchResults == null) ? new ImgSearchResults() : searchResults;
                    searchResults.setCursor(results.getCursor());
                    searchResults.addAll(results.getDataList());
                    LogUtil.debug(getClass(),"新しく追加 : " + results.getDataList().size());
                    updateRecyclerView(results.getDataList());
                } else {
                    LogUtil.debug(getClass(),"1件も取得できなかった");
                }
            } else {
                LogUtil.error(getClass(),"リクエスト失敗");
                retry();
            }
        }

        /**
         * Shows the retry button. SearchImageMore overrides this to do nothing, so a failed page
         * load stays silent and the next scroll end tries again.
         */
        protected void retry(){
            retryButton.setVisibility(View.VISIBLE);
        }

        protected void showLoading() {
            progress.setVisibility(View.VISIBLE);
        }
        protected void dismissLoading() {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Same fetching as its parent, one page per run, but loading is shown as the adapter footer.
     */
    private class SearchImageMore extends SearchImageTask{

        /**
         * A cancelled AsyncTask skips onPostExecute, so dismissLoading never runs. The footer is
         * hidden here instead.
         */
        @Override
        protected void onCancelled() {
            ((RecyclerAdapter)recyclerView.getAdapter()).showFooter(false);
        }

        @Override
        protected void retry() {
            // 何もしない
        }

        @Override
        protected void dismissLoading() {
            ((RecyclerAdapter)recyclerView.getAdapter()).showFooter(false);
        }

        @Override
        protected void showLoading() {
            ((RecyclerAdapter) recyclerView.getAdapter()).showFooter(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.debug(getClass(),"onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(getClass(),"onDetach");
    }

    /**
     * The pager may return a longer result list than the grid holds. The grid is replaced only
     * when the sizes differ, then it scrolls to the position last viewed, defaulting to
     * defaultPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE_PAGER && resultCode == Activity.RESULT_OK){
            ImgSearchResults searchResults = (ImgSearchResults) data.getSerializableExtra("search_results");
            // 最後にクリックされたアイテムいち
            int position = data.getIntExtra("position", defaultPosition);
            int itemSize = ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.size();

            // For example, a grid of 30 with 40 returned replaces searchResults and the whole
            // adapter list with the 40 items. Equal sizes keep the current data.
            if (itemSize != searchResults.getDataList().size()) {
                LogUtil.debug(getClass(), "GridView全体を更新");
                this.searchResults = searchResults;
                ((RecyclerAdapter) recyclerView.getAdapter()).clear();
                ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(searchResults.getDataList());
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                LogUtil.debug(getClass(), "更新なし");
            }

            // 表示位置の更新
            LogUtil.debug(getClass(),"position : " + position);
            recyclerView.smoothScrollToPosition(position);

        }
    }


}
