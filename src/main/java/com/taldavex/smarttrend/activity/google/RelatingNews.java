/*
 * Shows the news items of a Google Trends Item as a list of cards, and each card opens in
 * SmartWebView when tapped. The Item comes from the fragment arguments in onCreate. onCreateView
 * builds an empty RecyclerView and starts searchImageUrls, which calls
 * GoogleTrendsAPI.getImageUrls on a worker thread and passes the result to item.setNewsImageUrls.
 * Back on the main thread through a Handler, it then hides the progress bar and appends the item's
 * news items to the adapter. The adapter copies each NewsItem's title, URL and image URL into its
 * ViewHolder while binding, and the touch listener reads them back from the holder under the
 * finger.
 */
package com.taldavex.smarttrend.activity.google;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.model.google.Item;
import com.taldavex.smarttrend.model.google.NewsItem;
import com.taldavex.smarttrend.util.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 関連記事Fragment.(Googleから取得するやつ)
 *
 */
public class RelatingNews extends Fragment {

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    /**
     * Read from the arguments in onCreate, then changed on the worker thread in searchImageUrls
     * before the list is filled from it.
     */
    private Item item;

    /**
     * The item is kept in the arguments, so a fragment the system recreates has it too.
     */
    public static RelatingNews newInstance(Item item) {
        RelatingNews instance = new RelatingNews();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        // Runs before onCreateView, which relies on item being set, for example for the size log
        // and the image search.
        item = (Item) getArguments().getSerializable("item");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relating_stories, container, false);
        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        TextView dateText = (TextView) view.findViewById(R.id.dateText);
        dateText.setText("関連する記事");

        initRecyclerView(view);

        // getNewsItems() must not be null here, because its size is read before the image search
        // starts.
        LogUtil.debug(getClass(), "item.size() : " + item.getNewsItems().size());

        // Called on every view creation, so a recreated view starts from a new empty adapter and
        // fetches again.
        searchImageUrls();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows appear only after searchImageUrls finishes and updateRecyclerView
        // appends to this list.
        recyclerView.setAdapter(new RecyclerAdapter(new ArrayList<NewsItem>()));

        // onSingleTapUp is the only handler here that returns true, so onTouchEvent reports true
        // only for the lift of a single tap, and scrolls or flings never open a page.
        final GestureDetector mGestureDetector = new GestureDetector(
                getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                // Needs both a tap and a child under the touch point, so a tap on empty space
                // below the last card does nothing.
                if (mGestureDetector.onTouchEvent(e) && childView != null) {

                    // サムネイル画像や文字をタップしたらWebViewに遷移
                    RecyclerAdapter.ViewHolder viewHolder = (RecyclerAdapter.ViewHolder) rv.getChildViewHolder(childView);

                    // Shows the card's pressed state as feedback before the activity is launched.
                    childView.setPressed(true);

                    // These values come from fields set in onBindViewHolder, so they match the
                    // card currently shown under the finger.
                    String title = viewHolder.getTitle();
                    String url = viewHolder.getSourceUrl();
                    String imgUrl = viewHolder.imgUrl;

                    // WebViewに遷移
                    Intent intent = new Intent(getActivity(), SmartWebView.class);
                    intent.putExtra("site_title", title);
                    intent.putExtra("source_url", url);
                    intent.putExtra("share_image", imgUrl);
                    startActivity(intent);
                }
                // Always false, so the RecyclerView keeps receiving the events and can still
                // scroll; the tap is handled here without consuming it.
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

    private void searchImageUrls() {

        // 画像URLを検索する。
        final Handler handler = new Handler();
        // The Handler made just above binds to the calling thread's Looper; because this runs from
        // onCreateView on the main thread, posted work runs there, where views may be touched.
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because the lookup can block; it covers all news items
                // in one call.
                List<String> imageUrls = GoogleTrendsAPI.getImageUrls(item.getNewsItems());
                item.setNewsImageUrls(imageUrls);

                // The progress bar and the adapter are touched only inside this post, never from
                // the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        updateRecyclerView(item.getNewsItems());
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * RecyclerViewのデータソースを更新
     */
    private void updateRecyclerView(List<NewsItem> newsItems) {
        ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(newsItems);
        // addAll above appends rather than replaces, so each call adds rows; notifyDataSetChanged
        // then redraws the whole list.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so updateRecyclerView can add
     * to dataSource directly.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private List<NewsItem> dataSource;

        public RecyclerAdapter(List<NewsItem> dataArgs) {
            dataSource = dataArgs;
        }

        // ビューを作成するためにレイアウトマネージャから呼ばれる
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // アイテムのビューを生成
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_relating_news_card, parent, false);

            return new ViewHolder(view);
        }

        // ビューにデータをバインド
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NewsItem newsItem = dataSource.get(position);
            // Stored on the holder so the touch listener can hand them to SmartWebView without
            // looking up the position.
            holder.title = newsItem.getTitle();
            holder.sourceUrl = newsItem.getItemUrl();
            holder.imgUrl = newsItem.getImageUrl();
            // Title and snippet go through Html.fromHtml, so markup and entities in them render as
            // styled text instead of raw tags.
            holder.titleText.setText(Html.fromHtml(newsItem.getTitle()));
            holder.snippetText.setText(Html.fromHtml(newsItem.getSnippet()));
            holder.sourceText.setText(newsItem.getItemSource());

            // 画像の読み込み Picassoを利用
            String imgUrl = newsItem.getImageUrl();
            // Picasso rejects an empty path, so an empty URL becomes null, which loads no image; a
            // null URL passes this check unchanged.
            if ("".equals(imgUrl)) {
                imgUrl = null;
            }

            // RGB_565 uses two bytes per pixel instead of four, so a 200×150 thumbnail takes
            // 60,000 bytes rather than 120,000, at the cost of transparency.
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .tag(RelatingNews.this)
                    .into(holder.newsImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

        // アイテムの個数を返す
        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            protected TextView snippetText;
            protected TextView titleText;
            protected ImageView newsImage;
            protected TextView sourceText;

            /**
             * Set in onBindViewHolder and read by the touch listener; they change each time the
             * holder is rebound to another position.
             */
            protected String imgUrl;
            protected String sourceUrl;
            protected String title;

            public ViewHolder(View itemView) {
                super(itemView);
                snippetText = (TextView) itemView.findViewById(R.id.snippet);
                titleText = (TextView) itemView.findViewById(R.id.title);
                newsImage = (ImageView) itemView.findViewById(R.id.image);
                sourceText = (TextView) itemView.findViewById(R.id.source);
            }

            public String getSourceUrl() {
                return sourceUrl;
            }

            public String getTitle() {
                return title;
            }
        }

    }
}
