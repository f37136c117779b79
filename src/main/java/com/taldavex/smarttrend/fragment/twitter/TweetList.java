/*
 * Searches Twitter for a keyword on a background task and lists the matching statuses in a
 * RecyclerView. A caller builds the fragment with newInstance, which puts the token, keyword,
 * result type and filter into the arguments Bundle. onCreate copies them into fields, and
 * onCreateView builds the list with an empty adapter and starts the first search. A successful
 * search appends the parsed statuses to the adapter's list; a failed one shows a retry button that
 * runs the search again. Tapping a row opens the Twitter app's share screen or its Play Store
 * page, and tapping a photo or a link opens a detail or web screen titled with the URL-decoded
 * keywords or keyword.
 */
package com.taldavex.smarttrend.fragment.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.ImageDetailActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.Action;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.api.twitter.TwitterAPIException;
import com.taldavex.smarttrend.model.twitter.search.Status;
import com.taldavex.smarttrend.model.twitter.search.Tweets;
import com.taldavex.smarttrend.parser.TwitterParser;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.MutableLinkMovementMethod;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Twitterのツイート一覧を取得
 */
public class TweetList extends Fragment {

    /**
     * Assigned in onCreateView. Its adapter is the RecyclerAdapter whose list updateRecyclerView
     * appends to, so the cast there depends on this being the adapter set here.
     */
    private RecyclerView recyclerView;

    //プログレスサークル
    private CircularProgressBar progressBar;
    //取得失敗時のリトライボタン
    private Button retryButton;

    //検索文字
    private String keyword;
    //ツイートタイプ
    private FILTER filter = FILTER.ALL;
    //検索タイプ
    private RESULT_TYPE resultType = RESULT_TYPE.MIXED;
    //Twitter用のアクセストークン
    private AccessToken accessToken;
    //キーワード取得
    private String keywords;

    //シェアアプリ取得用
    private static final String twitterPackage = "com.twitter.android";

    /**
     * These values are kept in the arguments Bundle, so a fragment the system recreates has them
     * too; onCreate reads them into the fields.
     */
    public static TweetList newInstance(AccessToken token, String keyword, RESULT_TYPE result_type, FILTER filter) {
        TweetList tweetList = new TweetList();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        // The token goes in with putSerializable, so AccessToken must implement Serializable. The
        // two enums qualify because every Java enum is Serializable.
        args.putSerializable("accessToken", token);
        args.putSerializable("resultType", result_type);
        args.putSerializable("filter", filter);
        tweetList.setArguments(args);
        return tweetList;
    }

    //シェアするときのキーワード
    public static TweetList newInstance(AccessToken token, String keywords, String keyword, RESULT_TYPE result_type, FILTER filter) {
        // Builds the Bundle through the four-argument factory and then adds "keywords" to it.
        // keywords never reaches the search query; it is used only as the title and share text of
        // the photo and link screens.
        TweetList tweetList = newInstance(token, keyword, result_type, filter);
        tweetList.getArguments().putString("keywords", keywords);
        return tweetList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        // A missing key gives null from getString. With the four-argument factory, keywords stays
        // null and the click handlers fall back to keyword.
        keyword = getArguments().getString("keyword");
        accessToken = (AccessToken) getArguments().getSerializable("accessToken");
        resultType = (RESULT_TYPE) getArguments().getSerializable("resultType");
        filter = (FILTER) getArguments().getSerializable("filter");
        keywords = getArguments().getString("keywords");
    }

    /**
     * Twitterからキーワードでツイートを検索
     */
    private void searchTweets() {
        // Each call starts a fresh task, as the retry button does. onPreExecute and onPostExecute
        // run on the UI thread, so they may touch progressBar and retryButton, while
        // doInBackground does the network call and the parsing off that thread.
        new AsyncTask<Void, Void, Tweets>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Tweets doInBackground(Void... params) {

                // null is the failure signal. If the API call or the parse throws, the exception
                // is only logged, the method returns null, and onPostExecute shows the retry
                // button.
                Tweets tweets = null;
                try {
                    // keyword goes into the query exactly as stored, with no encoding here. filter
                    // and resultType add their toString values. For example, keyword "cat" with
                    // IMAGE and RECENT gives
                    // "q=cat+filter:images&include_entities=true&count=15&result_type=recent",
                    // while ALL adds nothing after "cat".
                    String json = TwitterAPI.doAction(accessToken, Action.SEARCH_TWEETS, "q=" + keyword + filter + "&include_entities=true&count=15&result_type=" + resultType );
                    tweets = TwitterParser.parseSearch(json);
                } catch (JSONException | TwitterAPIException e) {
                    LogUtil.error(getClass(), e.toString());
                }


                return tweets;
            }

            @Override
            protected void onPostExecute(Tweets tweets) {
                super.onPostExecute(tweets);
                progressBar.setVisibility(View.GONE);
                // On success the list stays visible and the retry button stays hidden. On failure
                // nothing is added and the button becomes the only way to search again.
                if(tweets != null){
                    updateRecyclerView(tweets.getStatuses());
                }else{
                    LogUtil.error(getClass(), "ツイートが取得できなかった");
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * 取得したツイートをAdapterに追加
     */
    private void updateRecyclerView(List<Status> statuses) {
        // Appends to the existing list instead of replacing it. The adapter holds a reference to
        // this same list, so notifyDataSetChanged makes every row be rebound from the grown list.
        LogUtil.debug(getClass(), "更新 : " + statuses.size());
        ((RecyclerAdapter)recyclerView.getAdapter()).dataSource.addAll(statuses);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * ツイート用のRecyclerViewアダプター
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        /** アダプターに紐づくデータソース */
        private List<Status> dataSource;

        /**
         * The click listeners are created once per holder, but they read the status field when
         * clicked. onBindViewHolder reassigns that field on each bind, so a recycled view always
         * acts on the tweet it currently shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected Status status;
            protected TextView usernameText;
            protected TextView textText;
            protected ImageView profileImage;
            protected ImageView photoImage;

            public ViewHolder(View itemView) {
                super(itemView);

                usernameText = (TextView)itemView.findViewById(R.id.username);
                textText = (TextView)itemView.findViewById(R.id.text);
                profileImage = (ImageView)itemView.findViewById(R.id.profile_image);
                photoImage = (ImageView)itemView.findViewById(R.id.photo_image);

                //クリック
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the Twitter app is installed, an ACTION_SEND limited to that
                        // package is sent with text such as "@name". Otherwise its store page is
                        // opened.
                        if(isShareAppInstall(twitterPackage)){

                            Intent shareIntent  = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setPackage(twitterPackage);
                            shareIntent.setType("image/png");
                            //スクリーンネームに@をつけてセットする
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "@" + status.getUser().getScreen_name());
                            startActivity(shareIntent);

                        }else{
                            // ツイッターインストール画面へ
                            redirectGooglePlay(twitterPackage);
                        }

                    }
                });

                //画像をタップで詳細画面へ飛ばす
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LogUtil.debug(getClass(), "click");
                        // Only statuses with a media entity and a non-empty media URL open the
                        // detail screen. Other taps on the photo are logged and ignored.
                        if(status.getEntities().getMedia() != null){
                            String imgUrl = status.getEntities().getMedia().getMedia_url();
                            LogUtil.debug(getClass(), "キーワード:" + keywords);
                            if(imgUrl != null && !imgUrl.isEmpty()){
                                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);

                                try {
                                    // keywords wins over keyword when it is set and non-empty.
                                    // URLDecoder turns "%20" and "+" into spaces, so "cat%20photo"
                                    // becomes the title "cat photo", and the share text is that
                                    // title, one space, then the image URL.
                                    if(keywords != null && !keywords.isEmpty()){
                                        String keywords_decoded = URLDecoder.decode(keywords, "utf-8");
                                        LogUtil.debug(getClass(), "keywords: " + keywords_decoded);
                                        intent.putExtra("bar_title", keywords_decoded);
                                        intent.putExtra("shareText", keywords_decoded + " " + imgUrl);
                                    }else{
                                        String keyword_decoded = URLDecoder.decode(keyword, "utf-8");
                                        LogUtil.debug(getClass(), "keyword: " + keyword_decoded);
                                        intent.putExtra("bar_title", keyword_decoded);
                                        intent.putExtra("shareText", keyword_decoded + " " + imgUrl);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // This runs even when decoding threw. In that case bar_title and
                                // shareText are never set, but the detail screen still starts with
                                // the image URL.
                                intent.putExtra("imageUrl", imgUrl);
                                startActivity(intent);
                            }
                        }else{
                            LogUtil.debug(getClass(), "media is null");
                        }
                    }
                });

            }
        }

        /**
         * Keeps the given list itself rather than a copy, which is what lets updateRecyclerView
         * add rows through dataSource.
         */
        public RecyclerAdapter(List<Status> dataArgs) {
            dataSource = dataArgs;
        }

        /**
         * attachToRoot is false because RecyclerView adds the item view itself; parent is passed
         * so the layout params of the item root are still built.
         */
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //レイアウト設定
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tweet_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            //１つの項目に対する処理を実行
            final Status status = dataSource.get(position);
            // Sets the status that the holder's click listeners read.
            holder.status = status;

            holder.usernameText.setText(status.getUser().getScreen_name());

            //ツイートされた本文にあるリンクをクリックできるようにする
            MutableLinkMovementMethod linkMovementMethod = new MutableLinkMovementMethod();
            // A new movement method is made on every bind so that link taps in the text open
            // SmartWebView. Its site_title falls back the same way as in the photo click, and the
            // tapped URI is passed as source_url.
            linkMovementMethod.setOnUrlClickListener(new MutableLinkMovementMethod.OnUrlClickListener() {
                @Override
                public void onUrlClick(TextView widget, Uri uri) {
                    LogUtil.debug(getClass(), "click uri :" + uri);
                    Intent intent = new Intent(getActivity(), SmartWebView.class);
                    String actionBarTitle = "";
                    try {
                        // As in the photo click, an empty keywords falls back to keyword. If
                        // decoding fails, the title stays "".
                        if(keywords != null && !keywords.isEmpty()){
                            actionBarTitle = URLDecoder.decode(keywords,"utf-8");
                        }else{
                            actionBarTitle = URLDecoder.decode(keyword,"utf-8");
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("site_title", actionBarTitle);
                    intent.putExtra("source_url", uri.toString());
                    startActivity(intent);
                }
            });
            holder.textText.setText(status.getText());
            holder.textText.setMovementMethod(linkMovementMethod);


            //プロフィールイメージをセット
            String imgUrl = status.getUser().getProfile_image_url();
            // Picasso throws on an empty path string but accepts null, which loads nothing and
            // leaves the view to its placeholder. An empty URL is therefore turned into null.
            if( "".equals(imgUrl))imgUrl = null;
            // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888. Tagging
            // with the activity groups these requests under it. Both callbacks do nothing.
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .config(Bitmap.Config.RGB_565)
                    // Optionally specify the tag so requests may be paused, resumed, and canceled by activity lifecycle change
                    .tag(getActivity())
                    .into(holder.profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });

            // The photo view must be set visible or gone on every bind. A recycled holder may
            // still show the photo from an earlier tweet.
            if(status.getEntities().getMedia() != null) {
                holder.photoImage.setVisibility(View.VISIBLE);
                // Reuses imgUrl for the media URL, with the same empty-to-null rule as the profile
                // image.
                imgUrl = status.getEntities().getMedia().getMedia_url();
                if ("".equals(imgUrl)) imgUrl = null;
                Picasso.with(getActivity())
                        .load(imgUrl)
                        .config(Bitmap.Config.RGB_565)
                                // Optionally specify the tag so requests may be paused, resumed, and canceled by activity lifecycle change
                        .tag(getActivity())
                        .into(holder.photoImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }else{
                holder.photoImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count grows as searches append to it.
            return dataSource.size();
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_twitter_tweet_list, container, false);

        // progressBar and retryButton must be assigned before searchTweets runs at the end of this
        // method, because the task's pre- and post-execute steps use them. A search starts each
        // time the view is created.
        progressBar = (CircularProgressBar)rootView.findViewById(R.id.progressBar);

        retryButton = (Button)rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the new search starts; onPreExecute then shows the
                // progress circle.
                retryButton.setVisibility(View.GONE);
                searchTweets();
            }
        });

        //レイアウト設定
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //アダプター設定
        recyclerView.setAdapter(new RecyclerAdapter(new ArrayList<Status>()));
        //ツイートを検索
        searchTweets();

        return rootView;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no package has that name, and that
     * exception is the only case that makes the result false.
     */
    private Boolean isShareAppInstall(String packageName){
        Boolean installed = true;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void redirectGooglePlay(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * フィルター
     */
    public enum FILTER {
        /** 特にフィルタリングしない。画像・リンクなどを含むツイートも含む */
        ALL(""),
        /** 画像を含むツイートのみ */
        IMAGE("+filter:images");

        /**
         * The string is appended right after keyword in the search query, so IMAGE adds
         * "+filter:images" and ALL adds an empty string.
         */
        private FILTER(String filter) {
            this.filter = filter;
        }

        private String filter;

        /**
         * Returns the query fragment rather than the constant name, and the string concatenation
         * in searchTweets relies on this.
         */
        @Override
        public String toString() {
            return filter;
        }
    }

    /**
     * 検索タイプ
     */
    public enum RESULT_TYPE {
        /** mixed: 人気＋リアルタイム */
        MIXED("mixed"),
        /** recent: リアルタイムのみ */
        RECENT("recent"),
        /** popular: 人気ツイートのみ */
        POPULAR("popular");

        /**
         * Holds the value sent as the result_type parameter of the search.
         */
        private RESULT_TYPE(String resultType) {
            this.resultType = resultType;
        }
        private String resultType;

        /**
         * Returns "mixed", "recent" or "popular", the exact text that searchTweets puts after
         * "result_type=".
         */
        @Override
        public String toString() {
            return resultType;
        }
    }

}
