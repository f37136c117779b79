/*
 * Fetches one Google Trends story by id and lists the articles of its first related-stories widget
 * as cards, and each card opens in SmartWebView when tapped. The story id comes from the fragment
 * arguments, and the language sent with the request is fixed in onCreate from the default locale.
 * onCreateView builds an empty RecyclerView and starts searchArticles, an AsyncTask that calls
 * GoogleTrendsAPI.getStory in the background. Back on the main thread it either appends the
 * articles, shows the empty view, or shows a retry button that runs the same search again. The
 * adapter stores each article's title, URL and image URL on its ViewHolder for the touch listener.
 */
package com.taldavex.smarttrend.activity.google;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.api.googletrends.Article;
import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.api.googletrends.Story;
import com.taldavex.smarttrend.api.googletrends.Widget;
import com.taldavex.smarttrend.util.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 関連記事のFragment
 */
public class RelatingStories extends Fragment {

    /**
     * Sent with the story request; onCreate replaces it, so this initial value only holds before
     * then.
     */
    private String lang = "en";
    private RecyclerView recyclerView;
    private View emptyView;
    private CircularProgressBar progressBar;
    private Button retryButton;

    /**
     * Read from the arguments in onCreate and reused by both the first search and each retry.
     */
    private String storyId;

    public static RelatingStories newInstance(String title, String storyId) {
        RelatingStories instance = new RelatingStories();
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putString("storyId", storyId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        storyId = getArguments().getString("storyId");

        Locale defaultLocale = Locale.getDefault();
        // Only an exact match with Locale.JAPAN (Japanese, Japan) picks "ja"; Japanese without a
        // country, or any other locale, falls back to "en".
        lang = defaultLocale.equals(Locale.JAPAN) ? "ja" : "en";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.relating_stories, container, false);

        emptyView = view.findViewById(R.id.emptyView);

        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        // 関連ストーリーの設定
        initRecyclerView(view);

        // リトライボタンの設定
        retryButton = (Button) view.findViewById(R.id.retry_button);
        // The button hides itself before retrying, so a second tap cannot start a parallel
        // request; onPostExecute shows it again only if this fetch also fails.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                searchArticles(storyId);
            }
        });

        // Runs on every view creation, so a recreated view starts with a new empty adapter and
        // fetches again.
        searchArticles(storyId);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; articles are appended only when a fetch succeeds with a non-empty list.
        recyclerView.setAdapter(new RecyclerAdapter(new ArrayList<Article>()));

        // onSingleTapUp is the only handler here that returns true, so onTouchEvent reports true
        // only for the lift of a single tap, and scrolls never open a page.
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

                // Needs both a tap and a card under it; taps on blank space are ignored.
                if (mGestureDetector.onTouchEvent(e) && childView != null) {

                    // サムネイル画像や文字をタップしたらWebViewに遷移
                    RecyclerAdapter.ViewHolder viewHolder = (RecyclerAdapter.ViewHolder) rv.getChildViewHolder(childView);

                    childView.setPressed(true);

                    // These fields were set in onBindViewHolder, so they describe the article
                    // currently shown in that card.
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

                // Returning false never takes the gesture, so the list keeps scrolling normally.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * ストーリーを非同期で取得し、関連記事を表示する
     */
    private void searchArticles(final String storyId) {
        AsyncTask<String, String, Story> asyncTask = new AsyncTask<String, String, Story>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the background call, so the spinner
                // shows before any network wait.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Story doInBackground(String... params) {
                String storyId = params[0];
                Story story = null;
                try {
                    // Any JSON or IO failure leaves story null, which onPostExecute turns into the
                    // retry button.
                    story = GoogleTrendsAPI.getStory(lang, storyId);
                } catch (JSONException | IOException e) {
                    LogUtil.error(getClass(), e.toString());
                }
                return story;
            }

            @Override
            protected void onPostExecute(Story story) {
                progressBar.setVisibility(View.GONE);

                // There are three outcomes: null means failure and shows retry; a story without
                // widgets shows the empty view; otherwise the first related-stories widget
                // decides. If no widget has that type, nothing is added and neither view appears.
                if (story != null) {
                    if (!story.getWidgets().isEmpty()) {
                        List<Widget> widgets = story.getWidgets();
                        for (int i = 0; i < widgets.size(); i++) {

                            // Fully qualified because the widget class shares its simple name with
                            // this fragment.
                            if (widgets.get(i) instanceof com.taldavex.smarttrend.api.googletrends.RelatingStories) {
                                // 関連記事発見！
                                com.taldavex.smarttrend.api.googletrends.RelatingStories relatingStories = (com.taldavex.smarttrend.api.googletrends
                                        .RelatingStories)
                                        widgets.get(i);
                                List<Article> articles = relatingStories.getArticles();

                                if (!articles.isEmpty()) {
                                    updateRecyclerView(articles);
                                } else {
                                    LogUtil.debug(getClass(), "関連記事がない");
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                // Stops at the first related-stories widget, so any later ones are
                                // ignored.
                                break;
                            }
                        }
                    } else {
                        // 関連記事ノードがない
                        LogUtil.debug(getClass(), "関連記事ノードがない");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // null の場合はリトライボタンを表示する
                    LogUtil.error(getClass(), "関連記事の取得に失敗したから、リトライボタンを表示");
                    retryButton.setVisibility(View.VISIBLE);
                }

            }
        };
        // The id reaches doInBackground through execute as params[0] rather than being read from
        // the field inside the task.
        asyncTask.execute(storyId);
    }

    /**
     * RecyclerViewのデータソースを更新
     */
    private void updateRecyclerView(List<Article> articles) {
        ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(articles);
        // addAll appends, and a retry only follows a failed fetch that added nothing, so rows are
        // not doubled.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private List<Article> dataSource;

        public RecyclerAdapter(List<Article> dataArgs) {
            dataSource = dataArgs;
        }

        // ビューを作成するためにレイアウトマネージャから呼ばれる
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // アイテムのビューを生成
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_relating_article_card, parent, false);

            return new ViewHolder(view);
        }

        // ビューにデータをバインド
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Article article = dataSource.get(position);
            holder.title = article.getTitle();
            holder.sourceUrl = article.getUrl();
            holder.imgUrl = article.getImageUrl();
            // The time value is shown exactly as String.valueOf renders it, with no date
            // formatting.
            holder.timeText.setText(String.valueOf(article.getTime()));
            // Title and source pass through Html.fromHtml, so markup and entities render as styled
            // text.
            holder.titleText.setText(Html.fromHtml(article.getTitle()));
            holder.sourceText.setText(Html.fromHtml(article.getSource()));

            // 画像の読み込み Picassoを利用
            String imgUrl = article.getImageUrl();
            // getImageUrl must return a non-null string here, since isEmpty is called on it; an
            // empty one becomes null, because Picasso rejects an empty path and loads nothing for
            // null.
            if (imgUrl.isEmpty()) {
                imgUrl = null;
            }

            // Decodes in RGB_565, two bytes per pixel, so a 120×90 thumbnail takes 21,600 bytes
            // instead of 43,200 with ARGB_8888.
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    .tag(RelatingStories.this)
                    .into(holder.storyImage, new Callback() {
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

            protected TextView timeText;
            protected TextView titleText;
            protected ImageView storyImage;
            protected TextView sourceText;

            /**
             * Filled in onBindViewHolder and read by the touch listener; rebinding to another
             * position overwrites them.
             */
            protected String imgUrl;
            protected String sourceUrl;
            protected String title;

            public ViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.time);
                titleText = (TextView) itemView.findViewById(R.id.title);
                storyImage = (ImageView) itemView.findViewById(R.id.image);
                sourceText = (TextView) itemView.findViewById(R.id.source);
            }

            public String getTitle() {
                return title;
            }

            public String getSourceUrl() {
                return sourceUrl;
            }
        }

    }
}
