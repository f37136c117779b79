/*
 * Wraps the Google Trends and image search requests as blocking static calls, meant to run off the
 * main thread. The daily trends arrive as an RSS stream handed to GoogleTrendsParser; the story
 * calls get JSON replies that toJSONObject trims before parsing. Stories come in two steps:
 * getHotTopics gives every id plus the first batch, and getTrendingStories fetches summaries for
 * further ids. getImageUrls reads each news page for its preview picture.
 */
package com.taldavex.smarttrend.api.googletrends;

import com.taldavex.smarttrend.model.google.Channel;
import com.taldavex.smarttrend.model.google.ImgSearchResults;
import com.taldavex.smarttrend.model.google.NewsItem;
import com.taldavex.smarttrend.parser.googletrends.GoogleTrendsParseException;
import com.taldavex.smarttrend.parser.googletrends.GoogleTrendsParser;
import com.taldavex.smarttrend.util.HttpLib;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Trends and Google image search.
 */
public class GoogleTrendsAPI {

    /**
     * The system properties are read once, when the class loads, so setting one later changes
     * neither these hosts nor the URLs built from them below.
     */
    private static final String GOOGLE_TRENDS_URL = System.getProperty("smarttrend.googletrends.url", "https://www.google.com");
    private static final String GOOGLE_IMAGES_URL = System.getProperty("smarttrend.googleimages.url", "https://ajax.googleapis.com");
    private static final String hot_trends_url = GOOGLE_TRENDS_URL + "/trends/hottrends/atom/feed";
    private static final String stories_url = GOOGLE_TRENDS_URL + "/trends/api/stories";
    private static final String image_search_url = GOOGLE_IMAGES_URL + "/ajax/services/search/images";

    /**
     * Daily trends of the region, read from the hot-trends RSS.
     */
    public static Channel getHotTrends(Region region) throws GoogleTrendsParseException, IOException {
        // The stream is closed in finally, so it is released even when parsing throws.
        InputStream inputStream = new URL(hot_trends_url + "?pn=" + region.getId()).openStream();
        try {
            return GoogleTrendsParser.parse(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * All trending story ids of the country, with the first 15 stories.
     */
    public static HotTopics getHotTopics(String lang, String cat, String country)
            throws IOException, JSONException {
        String url = stories_url + "/latest?hl=" + lang + "&cat=" + cat + "&fi=0&fs=0&geo=" + country
                + "&ri=300&rs=15&sort=0";
        // Only lang, cat and country vary in this request; the reply goes through toJSONObject, so
        // any text before the JSON object is dropped.
        return new HotTopics(toJSONObject(new HttpLib().getRequest(url)));
    }

    /**
     * Summaries of the given stories, in the order of the reply.
     */
    public static List<TrendingStory> getTrendingStories(String lang, String... ids)
            throws IOException, JSONException {
        String url = stories_url + "/summary?hl=" + lang + "&cat=all";
        // Each id adds its own id parameter, e.g. ids "a" and "b" give "&id=a&id=b"; with no ids
        // the request carries none.
        for (String id : ids) {
            url += "&id=" + id;
        }
        // A reply without trendingStories, or with a malformed entry, throws JSONException, so no
        // partial list is returned.
        JSONArray storyArray = toJSONObject(new HttpLib().getRequest(url)).getJSONArray("trendingStories");
        List<TrendingStory> stories = new ArrayList<>();
        for (int i = 0; i < storyArray.length(); i++) {
            stories.add(new TrendingStory(storyArray.getJSONObject(i)));
        }
        return stories;
    }

    public static Story getStory(String lang, String storyId) throws JSONException, IOException {
        String url = stories_url + "/" + storyId + "?hl=" + lang;
        return new Story(toJSONObject(new HttpLib().getRequest(url)));
    }

    /**
     * One page (8 images) of the image search from start.
     */
    public static ImgSearchResults searchImages(String query, String start) throws JSONException, IOException {
        // The query is URL-encoded as UTF-8, while start is appended as given.
        String url = image_search_url + "?v=1.0&rsz=8&q=" + URLEncoder.encode(query, "UTF-8") + "&start=" + start;
        Response response = new HttpLib().getRequest(url);
        return GoogleTrendsParser.parseImageSearch(response.getResult());
    }

    /**
     * The og:image of each news item's page, index-aligned; "" when there is none or the page
     * cannot be read.
     */
    public static List<String> getImageUrls(List<NewsItem> newsItems) {
        // One entry per news item, in the same order, so entry i belongs to newsItems.get(i);
        // pages are fetched one after another, so the call lasts as long as all the fetches
        // together.
        List<String> imageUrls = new ArrayList<>();
        for (NewsItem newsItem : newsItems) {
            String imageUrl = "";
            try {
                Document document = Jsoup.connect(newsItem.getItemUrl()).get();
                // attr on an empty selection yields "", so a page without og:image keeps the
                // default.
                imageUrl = document.select("meta[property=og:image]").attr("content");
            } catch (IOException e) {
                LogUtil.error(GoogleTrendsAPI.class, e.toString());
            }
            imageUrls.add(imageUrl);
        }
        return imageUrls;
    }

    /**
     * Skips anything before the first '{', such as the ")]}'" prefix of Google's replies.
     */
    private static JSONObject toJSONObject(Response response) throws JSONException {
        String result = response.getResult();
        // Example: for ")]}'" followed by a newline and then {"a":1}, the first '{' is at index 5,
        // so parsing starts there; with no '{' the whole text is passed on and JSONObject rejects
        // it.
        int start = result.indexOf('{');
        return new JSONObject(start < 0 ? result : result.substring(start));
    }
}
