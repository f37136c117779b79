/*
 * Drives the app's Twitter features under Robolectric against the local server that ServerTest
 * supplies, covering sign-in through the OAuth WebView, trends per region, a trend's tweets and
 * the links and buttons on a tweet row. Later tests check TwitterParser on trimmed JSON, and check
 * TwitterAPI's OAuth requests by capturing them with a local HTTP proxy and recomputing their
 * HMAC-SHA1 signatures in assertSigned. UI steps click, then run idle() to drain the main looper,
 * while waitUntil polls for work done off the main thread. The section(), list(), regionDialog()
 * and selectTab() helpers read the controller that openTwitter sets, so each test that uses them
 * calls openTwitter first.
 */
package com.taldavex.smarttrend.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldavex.smarttrend.ImageDetailActivity;
import com.taldavex.smarttrend.MainActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.ServerTest;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.activity.twitter.TabTweetList;
import com.taldavex.smarttrend.activity.twitter.TwitterOauthActivity;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.Action;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.fragment.twitter.TweetList;
import com.taldavex.smarttrend.model.twitter.trends.place.Trend;
import com.taldavex.smarttrend.parser.TwitterParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The Twitter section from MainActivity on the local server, then the rules they rest on. */
public class TwitterTest extends ServerTest {

    /**
     * Set by openTwitter and read by every MainActivity helper, so it is null until openTwitter
     * has run in the current test.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void signIn() throws Exception {
        // Signed out, so the section must offer the account button.
        MainActivity activity = openTwitter(false);
        View account = section().findViewById(R.id.accountButton);
        assertEquals(View.VISIBLE, account.getVisibility());
        // Robolectric records the started intent instead of launching it, so the test builds
        // TwitterOauthActivity itself from that same intent.
        account.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterOauthActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped as if the sign-in screen covered it, so the later restart
        // takes the path an app returning from sign-in would take.
        main.pause().stop();
        TwitterOauthActivity oauth = Robolectric.buildActivity(TwitterOauthActivity.class, intent).setup().get();
        // The Authorize link is handed to the WebView client as a callback; the token exchange
        // then runs off the main thread and the activity finishes when it is done.
        callback(oauth, link(oauth, "Authorize"));
        waitUntil("the access token", oauth::isFinishing);
        assertEquals("smarttrend_user", TwitterAPI.loadAccessToken(oauth).getScreenName());

        // Once main is back with a stored token, the section must load 3 trends and 3 countries
        // and hide the account button.
        main.restart().start().resume();
        RecyclerView list = list();
        Spinner countries = regionDialog().findViewById(R.id.countrySpinner);
        waitUntil("trends and countries", () -> list.getAdapter().getItemCount() == 3 && countries.getCount() == 3);
        assertEquals(View.GONE, account.getVisibility());
    }

    @Test
    public void refusedOrFailedSignInStoresNothing() throws Exception {
        // Cancel also leads to the callback URL; the activity must finish at once and store no
        // token.
        TwitterOauthActivity refused = Robolectric.setupActivity(TwitterOauthActivity.class);
        callback(refused, link(refused, "Cancel"));
        assertTrue(refused.isFinishing());
        assertNull(TwitterAPI.loadAccessToken(refused));

        TwitterOauthActivity failed = Robolectric.setupActivity(TwitterOauthActivity.class);
        // The link is read before the server starts failing, because link() fetches the authorize
        // page from that server.
        String allow = link(failed, "Authorize");
        // The token exchange now fails, so the activity must show the toast, finish and store
        // nothing.
        SERVER.setFailing(true);
        callback(failed, allow);
        waitUntil("the failure", failed::isFinishing);
        assertEquals("Failed to get data from Twitter", ShadowToast.getTextOfLatestToast());
        assertNull(TwitterAPI.loadAccessToken(failed));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void trendsOfTheDefaultRegion() throws Exception {
        // The first load fails so that the retry button appears; a click after the server recovers
        // must then load the default region for the ja-rJP locale.
        SERVER.setFailing(true);
        openTwitter(true);
        View retry = section().findViewById(R.id.retry_button);
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        SERVER.setFailing(false);
        retry.performClick();
        RecyclerView list = list();
        waitUntil("Tokyo's trends", () -> list.getAdapter().getItemCount() == 4);
        // The first three rows carry medals (award_first, award_second, then award_third).
        assertTrend(row(list, 0), "#GW", R.drawable.award_first, "#GW 旅行中です ゴールデンウィーク");
        assertTrend(row(list, 1), "Tokyo Tower", R.drawable.award_second, "Tokyo Tower at night");
        // Row four passes medal 0, so its award image must be hidden, and its rank is shown as the
        // text "4" instead.
        View fourth = row(list, 3);
        assertTrend(fourth, "熊本地震", 0, "熊本地震 余震の情報 " + SERVER.baseUrl() + "/article/a3");
        assertEquals("4", text(fourth, R.id.rank));
    }

    @Test
    public void regionDialogListsCitiesSavesAndReloads() throws Exception {
        openTwitter(true);
        RecyclerView list = list();
        Dialog dialog = regionDialog();
        Spinner countries = dialog.findViewById(R.id.countrySpinner);
        Spinner cities = dialog.findViewById(R.id.citySpinner);
        waitUntil("the countries", () -> countries.getCount() == 3);
        // Lets the country spinner's first selection settle before the city spinner's state is
        // read.
        idle();
        assertEquals(Arrays.asList("Worldwide", "Japan", "United States"), labels(countries));
        assertFalse(cities.isEnabled()); // Worldwide has no cities
        // Picking Japan (index 1) must enable the cities and fill them with "All Cities" first.
        select(countries, 1);
        assertTrue(cities.isEnabled());
        assertEquals(Arrays.asList("All Cities", "Tokyo", "Osaka"), labels(cities));
        select(cities, 2);
        // OK saves the pick and reloads the list, so Osaka gives 2 rows.
        ok(dialog);
        waitUntil("Osaka's trends", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("大谷翔平", text(row(list, 1), R.id.title));

        // All Cities: the country's trends.
        regionDialog();
        // The dialog returned by regionDialog() is ignored and the old dialog and spinner
        // references are reused, so this relies on the section showing the same dialog each time.
        select(cities, 0);
        ok(dialog);
        waitUntil("Japan's trends", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("熊本地震", text(row(list, 1), R.id.title));

        // A region picked while another loads is loaded; after a failure, Retry loads the region picked.
        SERVER.hold();
        regionDialog();
        select(cities, 1);
        ok(dialog);
        regionDialog();
        select(cities, 0);
        ok(dialog);
        SERVER.release();
        waitUntil("Japan's trends again", () -> list.getAdapter().getItemCount() == 3);
        // With the server failing, Osaka is picked; Retry must then load Osaka's 2 rows and not
        // Japan's 3.
        SERVER.setFailing(true);
        regionDialog();
        select(cities, 2);
        ok(dialog);
        View retry = section().findViewById(R.id.retry_button);
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        SERVER.setFailing(false);
        retry.performClick();
        waitUntil("Osaka's trends again", () -> list.getAdapter().getItemCount() == 2);

        // A new section starts on the saved region.
        selectTab(0);
        selectTab(1);
        RecyclerView again = list();
        waitUntil("the saved region's trends", () -> again.getAdapter().getItemCount() == 2);
        assertEquals("大谷翔平", text(row(again, 1), R.id.title));
    }

    @Test
    public void tweetsOfATrend() throws Exception {
        MainActivity activity = openTwitter(true);
        RecyclerView list = list();
        waitUntil("Worldwide trends", () -> list.getAdapter().getItemCount() == 3);
        View row = row(list, 1);
        // The row's centre is taken in the list's own coordinates, which is where
        // dispatchTouchEvent on the list expects them.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);

        TabTweetList screen = Robolectric.buildActivity(TabTweetList.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("#MetGala", screen.getSupportActionBar().getTitle());
        // Tab 1 is the images-only list.
        assertEquals("IMAGES", ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).getText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        // tweets() picks the nth TweetList in the fragment manager's order: 0 is all tweets and 1
        // is images.
        RecyclerView all = tweets(screen, 0);
        RecyclerView images = tweets(screen, 1);
        // For #MetGala, both tabs load: 2 tweets in all, 1 of them with an image.
        waitUntil("both tabs", () -> all.getAdapter().getItemCount() == 2 && images.getAdapter().getItemCount() == 1);
        assertEquals("voguemagazine", text(row(images, 0), R.id.username));

        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The started intent holds the share intent under EXTRA_INTENT, as a chooser intent does,
        // so the text is read from the inner intent.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#MetGala", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoLinkAndRowOfATweet() throws Exception {
        // The token is both stored and passed in the intent, so the screen has it by either route.
        TwitterAPI.storeAccessToken(RuntimeEnvironment.getApplication(), STUB_TOKEN);
        Trend trend = new Trend();
        trend.setName("#GW");
        trend.setQuery("%23GW");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabTweetList.class)
                .putExtra("access_token", STUB_TOKEN).putExtra("trend", trend);
        TabTweetList screen = Robolectric.buildActivity(TabTweetList.class, intent).setup().get();
        RecyclerView all = tweets(screen, 0);
        // Three tweets load for #GW, and row 2 is taro's tweet with a photo.
        waitUntil("the tweets", () -> all.getAdapter().getItemCount() == 3);
        View row = row(all, 2);
        assertEquals("taro", text(row, R.id.username));

        // The photo opens ImageDetailActivity, titled with the trend name and showing the server's
        // image URL.
        row.findViewById(R.id.photo_image).performClick();
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("#GW", image.getStringExtra("bar_title"));
        assertEquals(SERVER.baseUrl() + "/img/red.png", image.getStringExtra("imageUrl"));

        String url = SERVER.baseUrl() + "/article/a1";
        // A tap on the link inside the tweet text opens SmartWebView with that URL, titled with
        // the trend name.
        tapText(row.findViewById(R.id.text), url);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmartWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("source_url"));
        assertEquals("#GW", web.getStringExtra("site_title"));

        // Robolectric's package manager knows only the packages a test installs, so the first
        // click finds no Twitter app and opens the store page.
        row.performClick();
        assertEquals("market://details?id=com.twitter.android", shadowOf(screen).getNextStartedActivity().getDataString());
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        twitterApp.applicationInfo = new ApplicationInfo();
        twitterApp.applicationInfo.packageName = twitterApp.packageName;
        // Once the package is installed, the same click must send "@taro" straight to that app.
        shadowOf(screen.getPackageManager()).installPackage(twitterApp);
        row.performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("@taro", send.getStringExtra(Intent.EXTRA_TEXT));

        // The Tweets tab of a Google story runs the same list with the story's words.
        Intent story = new Intent(RuntimeEnvironment.getApplication(), RelatingNewsTab.class)
                .putExtra(RelatingNewsTab.INTENT_KEY_RELATING_TYPE, RelatingNewsTab.NewsType.RECENT.getValue())
                .putExtra(RelatingNewsTab.INTENT_KEY_STORY_ID, "none")
                .putExtra(RelatingNewsTab.INTENT_KEY_STORY_TITLE, "熊本地震,Tokyo Tower");
        // RelatingNewsTab passes the story title as the search words, and that title also becomes
        // the photo's bar title.
        RelatingNewsTab news = Robolectric.buildActivity(RelatingNewsTab.class, story).setup().get();
        RecyclerView storyTweets = tweets(news, 0);
        waitUntil("the story's tweets", () -> storyTweets.getAdapter().getItemCount() == 2);
        row(storyTweets, 1).findViewById(R.id.photo_image).performClick();
        assertEquals("熊本地震,Tokyo Tower", shadowOf(news).getNextStartedActivity().getStringExtra("bar_title"));
    }

    @Test
    public void mostRetweetedImageTweetPerTrend() throws Exception {
        openTwitter(true);
        RecyclerView list = list();
        waitUntil("Worldwide trends", () -> list.getAdapter().getItemCount() == 3);
        // The newest image tweet on Tokyo has 9 retweets, an older one 20.
        assertTrend(row(list, 2), "Tokyo", R.drawable.award_third, "Tokyo Tower at night");
    }

    @Test
    public void parserKeys() throws Exception {
        // org.json reads unquoted keys and single-quoted strings, which keeps these strings short;
        // one size object fills all four sizes.
        String size = "{w:1,h:1,resize:'fit'}";
        // The smallest search reply the parser accepts: one status with one photo, plus
        // search_metadata.
        String search = "{statuses:[{metadata:{result_type:'recent',iso_language_code:'ja'},id:2,id_str:'2',text:'pic',"
                + "source:'web',user:{id:9,id_str:'9',name:'N',screen_name:'sn',location:'',description:'',url:null,"
                + "profile_image_url:'p',profile_image_url_https:'p'},retweet_count:9,favorite_count:1,entities:{media:[{"
                + "id:3,id_str:'3',media_url:'m',media_url_https:'m',url:'u',display_url:'d',expanded_url:'e',type:'photo',"
                + "sizes:{medium:" + size + ",thumb:" + size + ",large:" + size + ",small:" + size + "}}]}}],"
                + "search_metadata:{max_id:2,max_id_str:'2',since_id:0,since_id_str:'0'}}";
        String place = "[{trends:[{name:'#Foo',url:'u',promoted_content:null,query:'%23Foo'}],as_of:'a',created_at:'c',"
                + "locations:[{name:'Tokyo',woeid:1118370}]}]";
        String available = "[{name:'Worldwide',placeType:{code:19,name:'Supername'},parentid:0,country:'',woeid:1,"
                + "countryCode:null}]";
        // Optional: null promoted_content, url and countryCode; no next_results/refresh_url; no media.
        assertEquals(1, TwitterParser.parse(place).getTrends().get(0).getRank());
        // Worldwide's woeid 1 is read even though countryCode is null.
        assertEquals(1, TwitterParser.parseTrendsAvailable(available).get(0).getWoeid());
        assertEquals("m", TwitterParser.parseSearch(search).getStatuses().get(0).getEntities().getMedia().getMedia_url());
        // A status with no media key parses, and its media is null instead of raising an error.
        assertNull(TwitterParser.parseSearch(without(search, "statuses.0.entities.media"))
                .getStatuses().get(0).getEntities().getMedia());

        // A null promoted_content or countryCode is accepted, but removing the key altogether must
        // throw.
        assertThrows(JSONException.class, () -> TwitterParser.parse(without(place, "0.trends.0.promoted_content")));
        assertThrows(JSONException.class, () -> TwitterParser.parseTrendsAvailable(without(available, "0.countryCode")));
        // Each required key is removed on its own; the key doubles as the assertion message, so a
        // failure names the key.
        for (String key : new String[]{"search_metadata", "statuses.0.metadata", "statuses.0.user.screen_name",
                "statuses.0.retweet_count", "statuses.0.entities.media.0.sizes.small"}) {
            assertThrows(key, JSONException.class, () -> TwitterParser.parseSearch(without(search, key)));
        }
    }

    @Test
    public void oauthRequestsAndHeaders() throws Exception {
        // A proxy catches what TwitterAPI sends: method, URL, Authorization, body.
        List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());
        // Port 0 lets the system pick a free port; the handler records each request and answers
        // with a form-encoded token reply.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", (HttpExchange exchange) -> {
            // The "\A" delimiter makes the whole body one token; an empty body has no token, so ""
            // is recorded.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // Through an HTTP proxy the request line carries the absolute URL, so url[0] in
            // assertSigned is the full endpoint.
            String url = exchange.getRequestURI().toString();
            sent.add(new String[]{exchange.getRequestMethod(), url,
                    exchange.getRequestHeaders().getFirst("Authorization"), body.hasNext() ? body.next() : ""});
            // A request-token call gets rt/rts and any other call gets at/ats, which the later
            // asserts use as token secrets.
            byte[] reply = (url.contains("request_token") ? "oauth_token=rt&oauth_token_secret=rts&oauth_callback_confirmed=true"
                    : "oauth_token=at&oauth_token_secret=ats&user_id=1&screen_name=n&x_auth_expires=0").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        ProxySelector previous = ProxySelector.getDefault();
        // Every URI is routed to the capturing server, so TwitterAPI's connections land locally;
        // the finally block restores the old selector for later tests.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // Five requests in order: request token, access token with verifier v1, then three
            // searches (indexes 2 to 4 of sent).
            AccessToken token = TwitterAPI.getAccessToken(TwitterAPI.getRequestToken(), "v1");
            TwitterAPI.doAction(token, Action.SEARCH_TWEETS, "q=abc&count=2");
            // Raw characters that OAuth must percent-encode: a space, "*" and "~", which stays as
            // it is.
            TwitterAPI.doAction(token, Action.SEARCH_TWEETS, "q=a b*c~");
            // A query that is already percent-encoded, with "+" for a space.
            TwitterAPI.doAction(token, Action.SEARCH_TWEETS, "q=%23GW+filter:images");
        } finally {
            ProxySelector.setDefault(previous);
            proxy.stop(0);
        }
        // The oauth_ parameters every signed header must carry.
        String signed = "oauth_consumer_key, oauth_nonce, oauth_signature, oauth_signature_method, oauth_timestamp";
        // The callback is signed and sent as the body, not in the header.
        assertEquals("oauth_callback=smarttrend%3A%2F%2Ftwitter", sent.get(0)[3]);
        // The request-token call is signed with an empty token secret; keySet keeps header order,
        // so the header's names must also come sorted.
        assertEquals("[" + signed + ", oauth_version]", assertSigned(sent.get(0), "POST", "").keySet().toString());
        // The exchange is signed with the request secret rts, carries rt and v1 in the header and
        // sends an empty body.
        Map<String, String> exchange = assertSigned(sent.get(1), "POST", "rts");
        assertEquals("rt v1", exchange.get("oauth_token") + " " + exchange.get("oauth_verifier"));
        assertEquals("", sent.get(1)[3]);
        // A GET's query goes in the URL and, signed, sorted into the header.
        Map<String, String> get = assertSigned(sent.get(2), "GET", "ats");
        assertEquals("[count, " + signed + ", oauth_token, oauth_version, q]", get.keySet().toString());
        // Both orders of q and count are allowed, each after "&", so the query begins "?&", as in
        // "?&count=2&q=abc".
        assertTrue(sent.get(2)[1].matches(".*/1\\.1/search/tweets\\.json\\?(&q=abc|&count=2){2}"));
        // A space, "*" and "~" are signed in OAuth's percent-encoding.
        assertEquals("a b*c~", assertSigned(sent.get(3), "GET", "ats").get("q"));
        // A query-string value is sent (and signed) once encoded, not twice.
        assertEquals("#GW filter:images", assertSigned(sent.get(4), "GET", "ats").get("q"));
    }

    // ---- helpers

    /**
     * Checks the signature: HMAC-SHA1 keyed by both secrets over method, URL and all parameters
     * sorted, percent-encoded as OAuth asks. Returns the header's pairs in their order.
     */
    private static Map<String, String> assertSigned(String[] request, String method, String tokenSecret) throws Exception {
        assertEquals(method, request[0]);
        assertTrue(request[2], request[2].startsWith("OAuth "));
        Map<String, String> header = new java.util.LinkedHashMap<>();
        // Reads each name="value" pair of the header and URL-decodes the value.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(request[2]);
        while (m.find()) {
            header.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        // The TreeMap sorts the parameters by name, the order OAuth signs them in.
        Map<String, String> params = new TreeMap<>(header);
        // The signature is not part of what gets signed, so it is taken out and kept for the final
        // comparison.
        String signature = params.remove("oauth_signature");
        String[] url = request[1].split("\\?");
        // The URL query and the body are joined with "&" and empty pieces are skipped:
        // "?&q=abc&count=2" with an empty body gives "&q=abc&count=2&", leaving just q and count.
        for (String pair : ((url.length > 1 ? url[1] : "") + "&" + request[3]).split("&")) {
            if (!pair.isEmpty()) {
                params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
            }
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Values are re-encoded with oauth(); the names here are plain word characters and
            // stay as they are.
            query.append('&').append(e.getKey()).append('=').append(oauth(e.getValue()));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is consumer secret, "&", then token secret; an empty token secret leaves the key
        // ending in "&".
        mac.init(new SecretKeySpec(("YOUR_CONSUMER_SECRET&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
        // Base string: method, encoded URL and encoded joined parameters; the parameter values are
        // therefore encoded twice, as OAuth requires.
        byte[] base = (method + "&" + oauth(url[0]) + "&" + oauth(query.substring(1))).getBytes("UTF-8");
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base)), signature);
        return header;
    }

    /** OAuth's percent-encoding: all but letters, digits and "-._~" as %XX of the UTF-8 bytes. */
    private static String oauth(String value) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes("UTF-8")) {
            // Masking gives 0..255, so each UTF-8 byte is judged alone; the c < 128 test stops
            // Latin-1 letters such as 0xE9 counting as letters, so "é" becomes "%C3%A9" and "a
            // b*c~" becomes "a%20b%2Ac~".
            char c = (char) (b & 0xff);
            out.append(c < 128 && Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0 ? "" + c : String.format("%%%02X", (int) c));
        }
        return out.toString();
    }

    /** The JSON with the key at the dotted path (numbers index arrays) removed. */
    private static String without(String json, String path) throws JSONException {
        // Wrapping the JSON under key r lets a path start at either an object or an array.
        JSONObject root = new JSONObject("{r:" + json + "}");
        Object node = root;
        // For example, "0.trends.0.promoted_content" gives the keys r, 0, trends, 0,
        // promoted_content; all but the last are walked, and the last must name an object's
        // member.
        String[] keys = ("r." + path).split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node instanceof JSONObject ? ((JSONObject) node).get(keys[i])
                    : ((org.json.JSONArray) node).get(Integer.parseInt(keys[i]));
        }
        ((JSONObject) node).remove(keys[keys.length - 1]);
        // Returns the JSON written out again with quoted keys, which the parser reads just as
        // well.
        return root.get("r").toString();
    }

    /**
     * The token is stored before MainActivity starts, so the section sees it from the beginning.
     */
    private MainActivity openTwitter(boolean signedIn) {
        if (signedIn) {
            TwitterAPI.storeAccessToken(RuntimeEnvironment.getApplication(), STUB_TOKEN);
        }
        main = startMain();
        // Tab 1 is the Twitter section.
        selectTab(1);
        return main.get();
    }

    private void selectTab(int position) {
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 500 ms, running tasks posted or due in that time;
        // work on other threads is left to waitUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View section() {
        // Whatever fragment sits in the container now, which changes when the tab changes.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private RecyclerView list() {
        return section().findViewById(R.id.recycler);
    }

    private Dialog regionDialog() {
        // The moreOption menu item opens the region dialog, and getLatestDialog returns the one
        // shown last.
        shadowOf(main.get()).clickMenuItem(R.id.moreOption);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the button's listener runs from the looper
    }

    private static void select(Spinner spinner, int position) {
        // The selection listener runs later from the looper, so idle lets the dependent spinner
        // update before the test reads it.
        spinner.setSelection(position);
        idle();
    }

    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each label is built from the adapter without opening the dropdown; this assumes each
            // item view is a TextView.
            labels.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        return labels;
    }

    private static RecyclerView tweets(FragmentActivity screen, int n) {
        // Idling first lets the pager attach its fragments, and fragments that are not TweetLists
        // are skipped.
        idle();
        List<Fragment> lists = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TweetList) {
                lists.add(fragment);
            }
        }
        return lists.get(n).getView().findViewById(R.id.recycler);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // scrollToPosition only asks for a scroll; the view holder exists only after a later
        // layout pass, hence the wait.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertTrend(View row, String title, int medal, String tweet) throws Exception {
        assertEquals(title, text(row, R.id.title));
        ImageView award = row.findViewById(R.id.awardImage);
        // A medal of 0 means the award image must be hidden; otherwise it must have been made from
        // that drawable resource.
        assertEquals(medal != 0, award.getVisibility() == View.VISIBLE);
        if (medal != 0) {
            assertEquals(medal, shadowOf(award.getDrawable()).getCreatedFromResId());
        }
        assertEquals(tweet, text(row, R.id.tweetText));
        ImageView image = row.findViewById(R.id.tweetImage);
        // The tweet image loads off the main thread, so the check waits until a drawable is set.
        waitUntil("the tweet image", () -> image.getDrawable() != null);
    }

    /** Taps the middle of the link (on one line), as a finger would. */
    private static void tapText(TextView text, String url) {
        // The link must appear in the text and fit on one line; layout offsets leave out padding,
        // so the padding is added back.
        int start = text.getText().toString().indexOf(url);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(start);
        float x = (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + url.length())) / 2
                + text.getTotalPaddingLeft();
        // The y coordinate is the middle of the link's line, likewise shifted by the top padding.
        tap(text, x, (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop());
    }

    private static void tap(View view, float x, float y) {
        // Down and up share the down time t and come 50 ms apart at one point, which reads as a
        // tap and not a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static WebView webView(TwitterOauthActivity oauth) {
        // The sign-in WebView is expected as the first child of the content root.
        return (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The labelled link of the authorize page the sign-in WebView was asked to load, read as a user would. */
    private static String link(TwitterOauthActivity oauth, String label) throws Exception {
        // The shadow only records the URL it was asked to load, so the test fetches that page
        // itself from the local server.
        waitUntil("the authorize page", () -> shadowOf(webView(oauth)).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(webView(oauth)).getLastLoadedUrl()).openStream()) {
            // Finds the href of the anchor whose text is exactly the label, and turns the
            // HTML-escaped "&amp;" back into "&".
            Matcher m = Pattern.compile("href=\"([^\"]*)\">" + label + "<")
                    .matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(label, m.find());
            return m.group(1).replace("&amp;", "&");
        }
    }

    /** The WebView goes to the smarttrend://twitter callback. */
    private static void callback(TwitterOauthActivity oauth, String url) {
        assertTrue(url, url.startsWith("smarttrend://twitter?"));
        // true means the client handles the callback itself and the WebView does not load it.
        assertTrue(shadowOf(webView(oauth)).getWebViewClient().shouldOverrideUrlLoading(webView(oauth), url));
    }
}
