/*
 * A Fragment that lists Twitter trends for one place, filling each trend with the text and image
 * of the most-retweeted tweet from an image search on that trend. onCreate restores the saved
 * country and city, or builds defaults, and derives woeid. onCreateView builds the views and loads
 * the access token; with a token it starts the trend search and the place-list load, and without
 * one it shows a button that opens the OAuth activity, after which onResume retries. Any options
 * item opens a dialog whose country and city spinners are filled from the place list; confirming
 * it saves the choice, cancels running tasks, clears the list and searches again. The field place
 * acts as a cache that blocks new searches until changeTrendCountry clears it.
 */
package com.taldavex.smarttrend.fragment.twitter;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.activity.twitter.TabTweetList;
import com.taldavex.smarttrend.activity.twitter.TwitterOauthActivity;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.Action;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.api.twitter.TwitterAPIException;
import com.taldavex.smarttrend.model.twitter.search.Tweets;
import com.taldavex.smarttrend.model.twitter.trends.available.Available;
import com.taldavex.smarttrend.model.twitter.trends.available.PlaceType;
import com.taldavex.smarttrend.model.twitter.trends.place.Place;
import com.taldavex.smarttrend.model.twitter.trends.place.Trend;
import com.taldavex.smarttrend.parser.TwitterParser;
import com.taldavex.smarttrend.util.DialogUtil;
import com.taldavex.smarttrend.util.FileUtil;
import com.taldavex.smarttrend.util.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * All fields are read and written only from lifecycle callbacks, listeners and AsyncTask pre/post
 * callbacks, which run on the main thread; doInBackground reads only accessToken.
 */
public class TwitterTrends extends Fragment {
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private AccessToken accessToken;
    private View accountButton;
    private AlertDialog dialog;
    private Spinner citySpinner;
    private Spinner countrySpinner;
    /**
     * Last successful trend result; while non-null, searchTrends returns at once.
     */
    private Place place;
    /**
     * Both tasks are kept so their status can be checked before starting another one, and so
     * changeTrendCountry can cancel them.
     */
    private AsyncTask searchTrendTask;
    private AsyncTask searchCountryTask;
    /**
     * Current selection, saved to files when the dialog is confirmed; a null city means the
     * country's own WOEID is searched.
     */
    private Available country;
    private Available city;
    /**
     * WOEID used by the first search and by the retry button.
     */
    private int woeid;

    /**
     * Both files are written together when the dialog is confirmed and read back in onCreate.
     */
    private static final String SELECT_CITY_FILE_NAME = "select_city";
    private static final String SELECT_COUNTRY_FILE_NAME = "select_country";

    private Button retryButton;

    public static TwitterTrends newInstance() {
        return new TwitterTrends();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        // Without this, onCreateOptionsMenu is not called and the region dialog cannot be opened.
        setHasOptionsMenu(true);

        // 保存しているコンフィグをファイルから読み込む
        country = (Available)FileUtil.readObj(getActivity(), SELECT_COUNTRY_FILE_NAME);
        // Only a null country triggers the defaults below; a stored country with no stored city
        // leaves city null, so woeid falls back to the country.
        city = (Available)FileUtil.readObj(getActivity(), SELECT_CITY_FILE_NAME);

        // ファイルに保存されていなければ
        if (country == null) {
            // 日本の場合は日本を初期データにセットする
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                // Reached only when the default locale equals Locale.JAPAN exactly, meaning
                // language ja and country JP; any other locale gets Worldwide.
                country = new Available();
                country.setName("Japan");
                country.setType(new PlaceType(Available.CODE_COUNTRY, "Country"));
                // Parent id 1 matches the WOEID 1 given to Worldwide below.
                country.setParentId(1);
                country.setWoeid(23424856);
                country.setCountry("Japan");
                country.setCountryCode("JP");

                // 首都を標準とする
                city = new Available();
                city.setName("Tokyo");
                city.setType(new PlaceType(Available.CODE_TOWN, "Town"));
                // This parent id equals the country's WOEID, which is the test the country spinner
                // listener uses to reselect this city.
                city.setParentId(23424856);
                city.setWoeid(1118370);
                city.setCountry("Japan");
                city.setCountryCode("JP");
            } else // 日本以外ではWorldwideを初期データにセットする
            {
                country = new Available();
                country.setName("Worldwide");
                country.setType(new PlaceType(Available.CODE_SUPERNAME, "Supername"));
                country.setParentId(0);
                country.setWoeid(1);
                country.setCountryCode(null);

                // Worldwide has no city, so woeid falls back to the country's WOEID.
                city = null;
            }
        }

        // A stored city wins over its country. With the Japanese default this is 1118370 (Tokyo),
        // and with the Worldwide default it is 1. This value is used for the first search and for
        // retries, until a region is chosen in the dialog.
        woeid = city != null ? city.getWoeid() : country.getWoeid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshTrends acts only while no token is held, so it picks up a token saved by the
        // OAuth activity once the user comes back.
        refreshTrends();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every options item opens the region dialog; the dialog is
        // built in onCreateView, so it is null only before the view exists.
        if (dialog != null) {
            // すでに表示していたら何もしない
            if (dialog.isShowing()) {
                return false;
            }

            dialog.show();

            // 初期選択状態にする
            if (countrySpinner != null) {
                // ArrayAdapter.getPosition finds the item by equals and returns -1 when it is
                // absent, as it is before the place list has loaded.
                final CustomSpinnerAdapter countrySpinnerAdapter = (CustomSpinnerAdapter) countrySpinner.getAdapter();
                int index = countrySpinnerAdapter.getPosition(country);
                countrySpinner.setSelection(index);
            }
            if ((citySpinner != null)) {
                // selectCountry holds the city spinner's current item; the spinner is reset only
                // when that item differs from the saved city.
                Available selectCountry = (Available) citySpinner.getSelectedItem();

                // nullの場合、選択済みの場合は無視
                if ((selectCountry != null) && !selectCountry.equals(city)) {
                    final CustomSpinnerAdapter citySpinnerAdapter = (CustomSpinnerAdapter) citySpinner.getAdapter();
                    int index = citySpinnerAdapter.getPosition(city);
                    citySpinner.setSelection(index);
                }
            }

        } else {
            LogUtil.debug(getClass(), "dialogが初期化されていない");
        }

        // Fragment's default returns false, so the item stays unconsumed for other handlers.
        return super.onOptionsItemSelected(item);
    }

    private void refreshTrends() {
        // アクセストークンがnullじゃない場合はすでに許可をとっているので処理しない
        if (accessToken == null) {
            LogUtil.debug(getClass(), "認証画面から戻ってきた");

            // アクセストークンの許可を取ってきているかチェック
            accessToken = TwitterAPI.loadAccessToken(getActivity());

            // 許可下りていればトレンド情報を取得する
            if (accessToken != null) {
                LogUtil.debug(getClass(), "認証したのでアクセストークンが取得できた");

                // accountButton is assigned in onCreateView, which runs before onResume, so it is
                // not null here.
                accountButton.setVisibility(View.GONE);
                // The same two calls, in the same order, that onCreateView makes when a token
                // already exists.
                searchTrends(woeid);
                searchCountries();
            } else // キャンセルされた
            {
                LogUtil.debug(getClass(), "認証がキャンセルされた");
            }
        }

    }

    private void searchCountries() {
        // A new load starts only when none exists or the previous one is no longer RUNNING; a call
        // made during a load is dropped.
        if ((searchCountryTask == null) || (searchCountryTask.getStatus() != AsyncTask.Status.RUNNING)) {
            searchCountryTask = new AsyncTask<Void, Void, List<Available>>() {
                @Override
                protected List<Available> doInBackground(Void... params) {
                    List<Available> availableList = null;
                    try {
                        // Failures in the request or the parse are logged and leave the result
                        // null, which onPostExecute reports; the spinners then stay disabled.
                        String data = TwitterAPI.doAction(accessToken, Action.TRENDS_AVAILABLE);

                        availableList = TwitterParser.parseTrendsAvailable(data);
                    } catch (TwitterAPIException | JSONException e) {
                        LogUtil.debug(getClass(), e.toString());
                    }
                    return availableList;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }

                @Override
                protected void onPostExecute(final List<Available> availableList) {
                    super.onPostExecute(availableList);
                    if (availableList != null) {
                        // 国情報だけ取り出す
                        final List<Available> countries = filterCountries(availableList);
                        ((CustomSpinnerAdapter) countrySpinner.getAdapter()).addAll(countries);
                        ((CustomSpinnerAdapter) countrySpinner.getAdapter()).notifyDataSetChanged();

                        // The match is made by WOEID because the country read from the file is a
                        // separate object from the entries in the fresh list.
                        Available defaultCountry = findCountry(countries, country.getWoeid());

                        // ファイルから読み込んだ国データと同じものがなければ、初期データの国を選択状態にする
                        if (defaultCountry == null) {
                            defaultCountry = country;
                        }

                        int countryIndex = ((CustomSpinnerAdapter) countrySpinner.getAdapter()).getPosition(defaultCountry);
                        // The country spinner stays disabled until this point, so the user cannot
                        // pick a country before the list is loaded.
                        countrySpinner.setSelection(countryIndex);
                        countrySpinner.setEnabled(true);

                        // 国変更処理実装
                        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                Available availableSelect = (Available) parent.getSelectedItem();

                                // 選択した国によってcitySpinnerのリストを変更
                                changeCitySpinner(availableList, availableSelect);

                                // 選択した国のデータとファイルに保存されている国が同じ場合は、ファイルから読み込んだ都市データの場所を選択する
                                if (city != null) {
                                    // Example: the default Tokyo has parent 23424856, equal to the
                                    // Japan entry's WOEID, so Tokyo is reselected; any other city
                                    // falls back to index 0, the country entry that findCities
                                    // puts first.
                                    if (city.getParentId() == availableSelect.getWoeid()) {
                                        CustomSpinnerAdapter cityAdapter = (CustomSpinnerAdapter) citySpinner.getAdapter();
                                        int cityIndex = cityAdapter.getPosition(city);
                                        citySpinner.setSelection(cityIndex);
                                    } else // ファイルから読み込んだ国データと同じものがなければ、国のデータだけ選択状態にする
                                    {
                                        citySpinner.setSelection(0);
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        LogUtil.debug(getClass(), "地域情報の取得に失敗");
                    }
                }
            }.execute();
        }
    }

    /**
     * 選択した国の都市リストに変更する
     *
     * @param availableList
     * @param selectCountry
     */
    private void changeCitySpinner(List<Available> availableList, final Available selectCountry) {
        // findCities returns either an empty list or the country followed by at least one city, so
        // size greater than 1 is the same as finding any city.
        List<Available> cities = findCities(availableList, selectCountry);

        // 都市スピナーのリストを一度クリアする
        ((CustomSpinnerAdapter) citySpinner.getAdapter()).clear();

        // 選択国の都市が見つかれば、都市情報を都市スピナーにセット
        if (cities.size() > 1) {
            ((CustomSpinnerAdapter) citySpinner.getAdapter()).addAll(cities);
            ((CustomSpinnerAdapter) citySpinner.getAdapter()).notifyDataSetChanged();
            citySpinner.setEnabled(true);
        } else {
            citySpinner.setEnabled(false);
        }
    }


    /**
     * 国リストから指定したID(WOEID)の国を探す
     * 見つからなければnullを返す
     *
     * @param countries
     * @param woeid
     * @return
     */
    private Available findCountry(final List<Available> countries, int woeid) {
        // Linear scan that returns the first entry with a matching WOEID, or null.
        Available country;
        for (int i = 0; i < countries.size(); i++) {
            country = countries.get(i);

            // 同じIDなら国を返す
            if (country.getWoeid() == woeid) {
                return country;
            }
        }
        return null;
    }

    /**
     * availableのリストから国か全世界のデータのみを返す
     *
     * @param availableList
     * @return
     */
    private List<Available> filterCountries(List<Available> availableList) {
        // Keeps the input order, so the spinner shows countries in the order the API returned
        // them.
        List<Available> countryList = new ArrayList<>();
        for (int i = 0; i < availableList.size(); i++) {
            Available available = availableList.get(i);
            if (available.isCountry() || available.isWorld()) {
                countryList.add(availableList.get(i));
            }
        }
        return countryList;
    }

    /**
     * availableのリストをループし、選択国に紐づく都市リストを返す
     * 紐づく都市がなければ、空のリストを返す
     *
     * @param availableList
     * @param selectCountry
     * @return
     */
    private List<Available> findCities(List<Available> availableList, Available selectCountry) {
        // Example: for a country with two cities A and B, the result is [country, A, B]; in the
        // city spinner the country entry reads "All Cities" when its isCountry() is true.
        List<Available> cities = new ArrayList<>();
        for (int i = 0; i < availableList.size(); i++) {
            Available available = availableList.get(i);

            // 選択国に紐づく都市なら追加
            if (selectCountry.getWoeid() == available.getParentId() && available.isCity()) {
                // Inserts the selected country exactly once, just before the first matching city.
                if (cities.size() < 1) {
                    // 国名で一番上に追加
                    cities.add(selectCountry);
                }
                cities.add(available);
            }
        }
        return cities;
    }

    private void searchTrends(int id) {
        // place stays set after a success, so onResume and the retry button do not fetch again;
        // changeTrendCountry sets it to null before searching a new region.
        if (place != null) {
            LogUtil.debug(TwitterTrends.class, "トレンドの検索済み");
            return;
        }

        // Only one trend task runs at a time. A call made while one is running is dropped, not
        // queued, and its id is lost. A cancelled task no longer counts as running.
        if ((searchTrendTask == null) || (searchTrendTask.getStatus() != AsyncTask.Status.RUNNING)
                || searchTrendTask.isCancelled()) {
            searchTrendTask = new AsyncTask<String, Void, Place>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // execute calls onPreExecute at once on the calling thread, so progressBar
                    // must already be assigned when searchTrends is called.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected Place doInBackground(String... params) {
                    Place place = null;

                    String woeid = params[0];
                    LogUtil.debug(getClass(), "id : " + woeid);

                    Map<String, String> requestParams = new HashMap<>();
                    // The WOEID goes in as the request's id parameter, as the string passed to
                    // execute.
                    requestParams.put("id", woeid);
                    try {
                        // One request for the place's trends, then one tweet search for each
                        // trend, all made one after another on this background thread.
                        String data = TwitterAPI.doAction(accessToken, Action.TRENDS_PLACE, requestParams);

                        place = TwitterParser.parse(data);
                        for (final Trend trend : place.getTrends()) {
                            // The trend's query text is put into the search string as is; the
                            // search is limited to tweets with images, fifteen results, mixed
                            // ranking.
                            String tweetsData = TwitterAPI.doAction(accessToken, Action.SEARCH_TWEETS, "q=" + trend.getQuery() + "+filter:images&include_entities=true&count=15&result_type=mixed");
                            Tweets tweets = TwitterParser.parseSearch(tweetsData);
                            if (tweets.getStatuses().size() > 0) {
                                // リツイート数が最も多いツイートを取得
                                com.taldavex.smarttrend.model.twitter.search.Status status = tweets.getStatuses().get(0);
                                // Picks the tweet with the most retweets; the strict comparison
                                // keeps the earliest on a tie, so counts 5, 9, 9 select the second
                                // tweet.
                                int max = status.getRetweet_count();
                                for (int i = 1; i < tweets.getStatuses().size(); i++) {
                                    final com.taldavex.smarttrend.model.twitter.search.Status tempStatus = tweets.getStatuses().get(i);
                                    int count = tempStatus.getRetweet_count();
                                    if (max < count) {
                                        max = count;
                                        status = tempStatus;
                                    }
                                }
                                // When the chosen tweet has no media, no image URL is set and
                                // onBindViewHolder hides the image view.
                                if (status.getEntities().getMedia() != null) {
                                    trend.setImageUrl(status.getEntities().getMedia().getMedia_url());
                                }

                                trend.setTweet(status.getText());
                            }
                        }

                        LogUtil.debug(getClass(), "tweet : " + data);
                    } catch (TwitterAPIException | JSONException e) {
                        LogUtil.error(TwitterTrends.class, e.toString());
                    }

                    return place;
                }

                @Override
                protected void onPostExecute(Place place) {
                    super.onPostExecute(place);
                    progressBar.setVisibility(View.GONE);

                    if (place != null) {
                        // Caching the result here is what makes later calls to searchTrends return
                        // early.
                        TwitterTrends.this.place = place;

                        updateRecyclerView(TwitterTrends.this.place.getTrends());
                    } else {
                        LogUtil.error(getClass(), "Twitterトレンド取得失敗");
                        // The retry button searches woeid again, and place is still null after a
                        // failure, so the retry is not blocked.
                        TwitterTrends.this.retryButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onCancelled() {
                    // A cancelled task gets this call instead of onPostExecute, so it does not
                    // touch place or the list.
                    super.onCancelled();
                    LogUtil.debug(getClass(), "キャンセルされました");
                }
            }.execute(String.valueOf(id));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(getClass(), "onCreateView");

        View view = inflater.inflate(R.layout.fragment_twitter_trends, container, false);
        progressBar = (CircularProgressBar) view.findViewById(R.id.progressBar);

        retryButton = (Button) view.findViewById(R.id.retry_button);
        // Hides the button first so it cannot start a second search while this one runs.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                searchTrends(woeid);
            }
        });

        // The recycler view, progress bar and retry button are all set up before any search
        // starts, because the task's callbacks use them.
        initRecyclerView(view);

        // アクセストークンの許可を取ってきているかチェック
        accessToken = TwitterAPI.loadAccessToken(getActivity());

        accountButton = view.findViewById(R.id.accountButton);
        // Twitterアカウントを認証させるためのボタンを表示
        if (accessToken == null) {
            accountButton.setVisibility(View.VISIBLE);

            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When this activity returns, onResume calls refreshTrends, which loads the
                    // token it saved.
                    Intent intent = new Intent(getActivity(), TwitterOauthActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // The dialog and spinners are created after these calls, which works because the
            // tasks' onPostExecute runs on the main thread only after onCreateView has returned.
            searchTrends(woeid);
            searchCountries();
        }

        // 国選択ダイアログを初期化する
        View dialogView = initCountryDialog(inflater);
        // 国リストのスピナーを初期化する
        initCountrySpinner(dialogView);

        // 都市リストのスピナーを初期化する
        initCitySpinner(dialogView);

        return view;
    }

    /**
     * 都市リストのスピナーを初期化する
     *
     * @param dialogView
     */
    private void initCitySpinner(View dialogView) {
        citySpinner = (Spinner) dialogView.findViewById(R.id.citySpinner);
        // Stays disabled until a selected country has at least one city.
        citySpinner.setEnabled(false);

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, SpinnerSelectType.CITY);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    /**
     * 国リストのスピナーを初期化する
     *
     * @param dialogView
     */
    private void initCountrySpinner(View dialogView) {
        countrySpinner = (Spinner) dialogView.findViewById(R.id.countrySpinner);
        // Enabled once the place list has loaded.
        countrySpinner.setEnabled(false);

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, SpinnerSelectType.COUNTRY);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
    }

    /**
     * 国選択ダイアログを初期化する
     *
     * @param inflater
     * @return
     */
    private View initCountryDialog(LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.twitter_choose_country_dialog, null);
        // The listener passed to DialogUtil applies the selection; the spinners it reads are set
        // up right after this method returns.
        dialog = DialogUtil.createYesNoCustomDialog(getActivity(), R.string.twitter_country_select_dialog, dialogView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // アクセストークンがまだ取得出来ていなければ、以下の処理はロードされないように
                if (accessToken == null) {
                    // Without a token the spinners were never filled, so nothing is saved or
                    // searched.
                    return;
                }

                // 都市と国のデータを取得
                Available city = (Available) citySpinner.getSelectedItem();
                Available country = (Available) countrySpinner.getSelectedItem();

                // どちらのデータもnullの場合は無視
                if ((country == null) && (city == null)) {
                    LogUtil.error(getClass(), "国も都市も選択されていない");
                } else {
                    TwitterTrends.this.city = city;
                    TwitterTrends.this.country = country;
                    FileUtil.writeObj(getActivity(), SELECT_COUNTRY_FILE_NAME, country);
                    FileUtil.writeObj(getActivity(), SELECT_CITY_FILE_NAME, city);

                    // Example: with Japan and "All Cities" chosen, city is the Japan entry from
                    // index 0, so selectId is Japan's WOEID, and that country entry is also what
                    // gets saved as the city.
                    int selectId = city != null ? city.getWoeid() : country.getWoeid();

                    // 地域変更のリクエストを送る
                    changeTrendCountry(selectId);
                }
            }
        });
        return dialogView;
    }

    /**
     * 地域を変更してリサイクラービューを更新させる
     *
     * @param id
     */
    private void changeTrendCountry(int id) {
        // The retry button searches woeid, so it follows the chosen region.
        woeid = id;
        // 現在実行中のものは処理をキャンセルさせる
        if (searchTrendTask != null) {
            if (searchTrendTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) also interrupts the background thread; a task still running after
                // the cancel is passed over by searchTrends because isCancelled is true.
                searchTrendTask.cancel(true);
            }
        }

        if (searchCountryTask != null) {
            if (searchCountryTask.getStatus() == AsyncTask.Status.RUNNING) {
                // A running place-list load is also cancelled and is not restarted here, so the
                // spinners keep whatever they already hold.
                searchCountryTask.cancel(true);
            }
        }

        // 表示しているトレンドデータをクリアさせる
        ((RecyclerAdapter) recyclerView.getAdapter()).clear();
        recyclerView.getAdapter().notifyDataSetChanged();

        // 地域変更後のトレンドを取得するためにnullにする
        place = null;

        // Runs after place is cleared; otherwise searchTrends would return early with the old
        // result.
        searchTrends(id);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<Trend> trends;
        // 保持しているトレンドがあればそのまま使う
        if (place != null) {
            trends = place.getTrends();
        } else {
            trends = new ArrayList<>();
        }

        recyclerView.setAdapter(new RecyclerAdapter(trends));


        // GestureDetectorでタップの判定を設定
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // null when the touch is outside every row, in which case nothing is opened.
                View touchView = rv.findChildViewUnder(e.getX(), e.getY());

                // タップされた時
                if (mGestureDetector.onTouchEvent(e) && (touchView != null)) {
                    // viewHolder.item is the trend set in onBindViewHolder for this row.
                    RecyclerAdapter.ViewHolder viewHolder = (RecyclerAdapter.ViewHolder) rv.getChildViewHolder(touchView);
                    touchView.setPressed(true);
                    Intent intent = new Intent(getActivity(), TabTweetList.class);
                    // putExtra with an object needs it to be Serializable or Parcelable, so
                    // AccessToken and Trend must remain so.
                    intent.putExtra("access_token", accessToken);
                    intent.putExtra("trend", viewHolder.item);
                    startActivity(intent);
                }

                // イベントは消費しない
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e){}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                LogUtil.debug(getClass(), "onRequestDisallowInterceptTouchEvent");
            }
        });
    }

    private void updateRecyclerView(List<Trend> trends) {
        // An empty result changes nothing; otherwise the trends are appended to the adapter's
        // list, which changeTrendCountry has cleared beforehand.
        if (trends.size() > 0) {
            LogUtil.debug(getClass(), "更新");
            ((RecyclerAdapter) recyclerView.getAdapter()).dataSource.addAll(trends);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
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

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        /**
         * The list is held by reference, so changes made through clear or dataSource show up in
         * the adapter.
         */
        private List<Trend> dataSource;

        public RecyclerAdapter(final List<Trend> dataArgs) {
            dataSource = dataArgs;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_trends_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Trend item = dataSource.get(position);
            holder.item = item;

            // タイトル名をセット
            holder.titleText.setText(item.getName());

            holder.rankText.setText(String.valueOf(item.getRank()));

            // Gold, silver and bronze are checked in that order; any other rank shows its number
            // instead.
            if (item.isGold()) {
                setAwardImage(holder, R.drawable.award_first);
            } else if (item.isSilver()) {
                setAwardImage(holder, R.drawable.award_second);
            } else if (item.isBronze()) {
                setAwardImage(holder, R.drawable.award_third);
            } else {
                setRankText(holder);
            }

            // URLがセットされていなければImageViewはあってもデータがないので処理しない
            String mediaUrl = item.getImageUrl();

            // Turning an empty string into null lets a single check hide the image for both cases.
            if ("".equals(mediaUrl)) {
                mediaUrl = null;
            }

            if ((mediaUrl == null) || (mediaUrl.isEmpty())) {
                holder.tweetImage.setVisibility(View.GONE);
            } else {
                holder.tweetImage.setVisibility(View.VISIBLE);

                // RGB_565 uses two bytes per pixel instead of four, and the activity tag groups
                // all these loads so they can be paused or cancelled together.
                Picasso.with(getActivity()).load(mediaUrl).config(Bitmap.Config.RGB_565).tag(getActivity()).into(holder.tweetImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            // The tweet text is null when the search found no tweets for this trend.
            holder.tweetText.setText(item.getTweet());
        }

        protected void setRankText(ViewHolder holder) {
            // Both helpers set the rank text and the award image together, because recycled
            // holders can move between award rows and numbered rows.
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            holder.awardImage.setVisibility(View.INVISIBLE);
        }

        protected void setAwardImage(ViewHolder holder, int id) {
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.awardImage.setVisibility(View.VISIBLE);
            holder.awardImage.setImageResource(id);
        }

        public void clear() {
            // The null check guards against a null list handed to the constructor.
            if (dataSource != null) {
                dataSource.clear();
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView rankText;
            protected TextView titleText;
            /**
             * Set on each bind and read by the row touch listener to pick which trend to open.
             */
            protected Trend item;
            protected ImageView tweetImage;
            protected TextView tweetText;
            protected ImageView awardImage;

            public ViewHolder(View itemView) {
                super(itemView);
                rankText = (TextView) itemView.findViewById(R.id.rank);
                titleText = (TextView) itemView.findViewById(R.id.title);
                tweetImage = (ImageView) itemView.findViewById(R.id.tweetImage);
                tweetText = (TextView) itemView.findViewById(R.id.tweetText);
                awardImage = (ImageView) itemView.findViewById(R.id.awardImage);

                // Setting a click listener makes the row clickable so it shows a pressed state;
                // the actual tap is handled by the RecyclerView touch listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            public Trend getItem() {
                return item;
            }
        }
    }

    /**
     * Picks whether the spinner adapter labels a country entry as "All Cities".
     */
    enum SpinnerSelectType {COUNTRY, CITY}

    /**
     * Built with no items, so entries arrive only through addAll; getPosition relies on
     * Available.equals.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<Available> {
        private SpinnerSelectType type = SpinnerSelectType.COUNTRY;

        public CustomSpinnerAdapter(Context context, int resource, SpinnerSelectType type) {
            super(context, resource);
            this.type = type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The simple_spinner_item layout is a single TextView, so the cast holds.
            TextView text = (TextView) super.getView(position, convertView, parent);
            Available available = getItem(position);
            text.setText(available.getName());

            // 都市リストのスピナーの場合、国の情報であれば「All」を表記する
            if ((type == SpinnerSelectType.CITY) && available.isCountry()) {
                text.setText("All Cities");
            }

            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows use the same labels as the closed spinner.
            TextView text = (TextView) super.getDropDownView(position, convertView, parent);
            Available available = getItem(position);
            text.setText(available.getName());

            // 都市リストのスピナーの場合、国の情報であれば「All」を表記する
            if ((type == SpinnerSelectType.CITY) && available.isCountry()) {
                text.setText("All Cities");
            }

            return text;
        }
    }
}
