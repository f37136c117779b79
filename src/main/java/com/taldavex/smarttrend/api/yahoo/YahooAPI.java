/*
 * Fetches Yahoo Japan search pages over HTTP and scrapes news items, real-time tweets and a burst
 * ranking from them. Most methods work on raw text: getHtmlBody returns the page source, and each
 * search method finds repeating div markers and passes slices to extractText or extractTag, which
 * cut out substrings between literal markers. Results collect in RealTimeTweet lists or a
 * YahooNews object. getRecentRanking instead walks a Jsoup DOM. There is no shared mutable state
 * beyond the constant URLs, and a missing marker makes a substring call throw.
 */
package com.taldavex.smarttrend.api.yahoo;

import com.taldavex.smarttrend.model.yahoo.RankData;
import com.taldavex.smarttrend.model.yahoo.RecentRanking;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YahooAPI {

    /**
     * The URL-encoded search word is appended directly after p=. This st=p variant feeds
     * searchYahooImageNews, and the plain URL below feeds searchYahooNews.
     */
    private static final String YAHOO_NEWS_IMAGE_URL = "http://news.search.yahoo.co.jp/search?ei=UTF-8&st=p&p=";

    private static final String YAHOO_NEWS_URL = "http://news.search.yahoo.co.jp/search?ei=UTF-8&p=";

    /**
     * The utype=img variant feeds searchRealTimeImageTweet, and the plain one below feeds
     * searchRealTimeAllTweet.
     */
    private static final String YAHOO_REAL_TIME_IMAGE_TWEET = "http://realtime.search.yahoo.co.jp/search?&md=t&rkf=1&ei=UTF-8&utype=img&p=";

    private static final String YAHOO_REAL_TIME_TWEET = "http://realtime.search.yahoo.co.jp/search?&md=t&ei=UTF-8&rkf=1&p=";

    /**
     * Runs one real-time tweet search and does not keep the list; an IOException is logged through
     * LogUtil instead of thrown, and null is returned in both cases.
     */
    public static String getSearchResult() {
        try {
            searchRealTimeAllTweet("石田長生");
        } catch (IOException e) {
            LogUtil.error(YahooAPI.class, e.toString());
        }
        return null;
    }

    /**
     * 取得したクラスタから、リアルタイムツイートを取得する
     * 
     * @param div_id_TSm
     *            div要素のid値がTSｍである要素のHTML文字列
     * @param tweetIndex
     *            リアルタイムツイートの開始位置
     */
    private static RealTimeTweet extractTweet(String div_id_TSm, int tweetIndex) {
        // Every lookup below searches from the start of tweet, which runs to the end of the TSm
        // block. A field missing from this tweet is therefore taken from a later one, except the
        // image, which counts only before the next tweet's div.
        RealTimeTweet realTimeTweet = new RealTimeTweet();

        // tweet要素のHTMLデータだけを抽出
        String tweet = div_id_TSm.substring(tweetIndex);

        // data time
        String dataTime = extractText(tweet, "data-time=\"", "\"");
        // Long.parseLong throws NumberFormatException if the attribute value is not a plain
        // decimal number.
        realTimeTweet.setDataTime(Long.parseLong(dataTime));
        LogUtil.debug(YahooAPI.class, "dataTime : " + dataTime);

        // コメント
        String comment = extractText(tweet, "<h2>", "</h2>");
        realTimeTweet.setComment(comment);
        LogUtil.debug(YahooAPI.class, "comment : " + comment);

        // アイコン情報
        String p_class_img = extractText(tweet, "<p class=\"img\">", "</p>");

        // The href and img src are read only inside the img paragraph's contents, so the first of
        // each there is taken.
        String icon_link = extractText(p_class_img, "<a href=\"", "\"");
        realTimeTweet.setIconLink(icon_link);
        LogUtil.debug(YahooAPI.class, "icon link : " + icon_link);

        String icon_src = extractText(p_class_img, "<img src=\"", "\"");
        realTimeTweet.setIconSrc(icon_src);
        LogUtil.debug(YahooAPI.class, "icon src : " + icon_src);

        // 画像情報
        int imgIndex = tweet.indexOf("<p class=\"main-img\">");
        // The search starts at 1 to skip this tweet's own div at position 0. The marker has no
        // closing quote, so it matches both the "cnt cf" class and longer classes such as "cnt cf
        // TS2bh".
        int nextTweetIndex = tweet.indexOf("<div class=\"cnt cf", 1);
        // For example, imgIndex 500 with nextTweetIndex 1200 takes the image, while imgIndex 1500
        // belongs to the next tweet and is skipped.
        if (imgIndex != -1 && (nextTweetIndex == -1 || imgIndex < nextTweetIndex)) {
            String p_class_main_img = extractText(tweet, "<p class=\"main-img\">", "</p>");
            String img_link = extractText(p_class_main_img, "<a href=\"", "\"");
            realTimeTweet.setImgLink(img_link);
            LogUtil.debug(YahooAPI.class, "img_link : " + img_link);

            String img_src = extractText(p_class_main_img, "<img src=\"", "\"");
            realTimeTweet.setImgSrc(img_src);
            LogUtil.debug(YahooAPI.class, "img_src : " + img_src);
        }

        // コメントユーザ
        String div_class_inf_cf = extractText(tweet, "<div class=\"inf cf\">", "</div>");
        String p_class_lt = extractText(div_class_inf_cf, "<p class=\"lt\">", "</p>");
        // aTag is the whole opening anchor tag, for example <a href="u">, so the user name is the
        // text between it and the next </a>.
        String aTag = extractTag(p_class_lt, "<a href", ">");
        String comment_user = extractText(p_class_lt, aTag, "</a>");
        realTimeTweet.setCommentUser(comment_user);
        LogUtil.debug(YahooAPI.class, "comment_user : " + comment_user);

        // 日付
        String aTag_elem = extractTag(p_class_lt, "<a href", "</a>");
        // The slice starts just past the first full anchor, which is the user link, so the next
        // anchor found is the one whose text is the date.
        String p_class_lt_sub = p_class_lt.substring(p_class_lt.indexOf(aTag_elem) + aTag_elem.length());
        String temp = extractTag(p_class_lt_sub, "<a href", "\">");
        String date = extractText(p_class_lt_sub, temp, "</a>");
        realTimeTweet.setDate(date);
        LogUtil.debug(YahooAPI.class, "date : " + date);

        // リツイート数
        String p_class_rt_cf = extractText(div_class_inf_cf, "<p class=\"rt cf\">", "</p>");
        // Without a <b> element, the retweet count keeps its default empty string.
        if (p_class_rt_cf.contains("<b>")) {
            String reTweetNum = extractText(p_class_rt_cf, "<b>", "</b>");
            realTimeTweet.setReTweetNum(reTweetNum);
            LogUtil.debug(YahooAPI.class, "reTweetNum : " + reTweetNum);
        }
        
        return realTimeTweet;
    }

    /**
     * リアルタイムでのツイートをすべて検索する
     * 
     * @param searchWord
     *            検索ワード
     * @throws IOException
     */
    private static List<RealTimeTweet> searchRealTimeAllTweet(String searchWord) throws IOException {
        // The word is encoded as UTF-8 to match ei=UTF-8 in the query; spaces become +.
        String url = YAHOO_REAL_TIME_TWEET + URLEncoder.encode(searchWord, "UTF-8");
        // The first tweet's div carries the extra TS2bh class, and later tweets use the plain
        // class.
        List<RealTimeTweet> tweetList = getRealTimeTweets(getHtmlBody(url), "cnt cf TS2bh", "cnt cf");
        LogUtil.debug(YahooAPI.class, "tweetList.length : " + tweetList.size());
        return tweetList;
    }

    private static List<RealTimeTweet> searchRealTimeImageTweet(String searchWord) throws IOException {
        String url = YAHOO_REAL_TIME_IMAGE_TWEET + URLEncoder.encode(searchWord, "UTF-8");
        List<RealTimeTweet> tweetList = getRealTimeTweets(getHtmlBody(url), "cnt cf TS2bh imgtl", "cnt cf imgtl");
        LogUtil.debug(YahooAPI.class, "tweetList.length : " + tweetList.size());
        return tweetList;
    }

    /**
     * @param body
     *            html
     * @param tweetParentClass
     *            1つ目のリアルタイムツイートを検索するためのclass属性の値
     * @param tweetClass
     *            2つ目以降のリアルタイムツイートを検索するためのclass属性の値
     */
    private static List<RealTimeTweet> getRealTimeTweets(String body, String tweetParentClass, String tweetClass) {
        List<RealTimeTweet> tweetList = new ArrayList<RealTimeTweet>();

        // Drops everything before the TSm div. A page without it (no hits) has no tweets.
        if (!body.contains("<div id=\"TSm\">")) {
            return tweetList;
        }
        // Every later index is relative to this slice, not to the whole body.
        String div_id_TSm = body.substring(body.indexOf("<div id=\"TSm\">"));

        int tweetIndex = div_id_TSm.indexOf("<div class=\"" + tweetParentClass + "\"");
        if (tweetIndex != -1) {
            tweetList.add(extractTweet(div_id_TSm, tweetIndex));
        }

        // The closing quote makes this match only a class value of exactly tweetClass, so the
        // first tweet's longer class is not found again.
        String tweetTag = "<div class=\"" + tweetClass + "\"";
        // The search starts from the first tweet's position. If there was no first tweet,
        // tweetIndex is -1, which indexOf treats as 0.
        tweetIndex = div_id_TSm.indexOf(tweetTag, tweetIndex);
        while (tweetIndex != -1) {
            tweetList.add(extractTweet(div_id_TSm, tweetIndex));
            // Adding the tag length moves past the current match. The tag is 19 characters for
            // "cnt cf", so a match at 800 resumes the search at 819.
            tweetIndex = div_id_TSm.indexOf(tweetTag, tweetTag.length() + tweetIndex);
        }
        return tweetList;
    }

    /**
     * 画像付きのyahooニュースを探す
     * 
     * @throws IOException
     */
    private static YahooNews searchYahooImageNews(String searchWord) throws IOException {
        String body = getHtmlBody(YAHOO_NEWS_IMAGE_URL + URLEncoder.encode(searchWord, "UTF-8"));
        // Each news entry begins with an l cf div, and the loop ends when no further one is found.
        int startIndex = body.indexOf("<div class=\"l cf\">");
        YahooNews yahooNews = new YahooNews();
        while (startIndex != -1) {
            NewsItem newsItem = new NewsItem();

            // Slicing from the entry start makes each lookup take the first match at or after this
            // entry; that match can lie in a later entry when this one lacks the marker.
            String l_cf = body.substring(startIndex);

            // 画像部分を処理
            String iL = extractText(l_cf, "<span class=\"iL\">", "</span>");
            String img_link = extractText(iL, "<a href=\"", "\"");

            // The title comes from the image's alt attribute. extractTag returns the whole <img
            // ...> tag, so alt is read only inside it.
            String imgTag = extractTag(iL, "<img", ">");
            String alt = extractText(imgTag, "alt=\"", "\"");
            LogUtil.debug(YahooAPI.class, "alt : " + alt);
            newsItem.setTitle(alt);

            String imgUrl = extractText(iL, "<img src=\"", "\"");
            LogUtil.debug(YahooAPI.class, "imgUrl : " + imgUrl);
            newsItem.setImgUrl(imgUrl);

            // テキスト
            String div_class_text = extractText(l_cf, "<div class=\"txt\">", "</div>");

            // links
            String href_link = extractText(div_class_text, "<a href=\"", "\"");
            LogUtil.debug(YahooAPI.class, "href_link : " + href_link);
            newsItem.setLink(href_link);

            String desc = extractText(div_class_text, "<p class=\"a\">", "</p>");
            LogUtil.debug(YahooAPI.class, "desc : " + desc);
            newsItem.setDesc(desc);

            // 日付とソースの部分
            String pTag = extractTag(div_class_text, "<p>", "</p>");
            String date = extractText(pTag, "<span class=\"d\">", "</span>");
            LogUtil.debug(YahooAPI.class, "date : " + date);
            newsItem.setDate(date);

            String source = extractText(pTag, "<span class=\"ct1\">", "</span>");
            LogUtil.debug(YahooAPI.class, "source : " + source);
            newsItem.setSource(source);

            yahooNews.addNews(newsItem);

            // Searching from startIndex + 1 skips the current div, so the loop advances to the
            // next entry.
            startIndex = body.indexOf("<div class=\"l cf\">", startIndex + 1);
        }

        return yahooNews;
    }

    /**
     * yahooニュースを探す
     * 
     * @throws IOException
     */
    private static YahooNews searchYahooNews(String searchWord) throws IOException {
        // HTMLを取得
        String body = getHtmlBody(YAHOO_NEWS_URL + URLEncoder.encode(searchWord, "UTF-8"));

        // 最初のニュースのdivの位置
        int startIndex = body.indexOf("<div class=\"l cf\">");
        YahooNews yahooNews = new YahooNews();

        while (startIndex != -1) {
            NewsItem newsItem = new NewsItem();

            String l_cf = body.substring(startIndex);

            // 各ニュース要素
            String h2__class_t = extractTag(l_cf, "<h2 class=\"t\">", "</h2>");
            String aTag_start = extractTag(h2__class_t, "<a href=", ">");
            String aTag_end = "</a>";

            // Using the full opening anchor as the start marker yields the link text; for example,
            // <a href="u">Title</a> gives Title.
            String title = extractText(h2__class_t, aTag_start, aTag_end);
            LogUtil.debug(YahooAPI.class, "title :" + title);
            newsItem.setTitle(title);

            String link = extractText(aTag_start, "<a href=\"", "\"");
            LogUtil.debug(YahooAPI.class, "link :" + link);
            newsItem.setLink(link);

            // 説明と日付の文字列
            String div_class_text = extractText(l_cf, "<div class=\"txt\">", "</div>");

            // 説明文の部分
            String desc = extractText(div_class_text, "<p class=\"a\">", "</p>");
            LogUtil.debug(YahooAPI.class, "desc : " + desc);
            newsItem.setDesc(desc);

            // 日付とソースの部分
            String pTag = extractTag(div_class_text, "<p>", "</p>");
            String date = extractText(pTag, "<span class=\"d\">", "</span>");
            LogUtil.debug(YahooAPI.class, "date : " + date);
            newsItem.setDate(date);

            String source = extractText(pTag, "<span class=\"ct1\">", "</span>");
            LogUtil.debug(YahooAPI.class, "source : " + source);
            newsItem.setSource(source);

            // ニュース追加
            yahooNews.addNews(newsItem);

            // もしこのニュースに画像情報があれば処理を行う
            int checkIndex = body.indexOf("<span class=\"iS\"", startIndex);
            startIndex = body.indexOf("<div class=\"l cf\">", startIndex + 1);

            // An iS span belongs to this item only if it lies before the next l cf div, or, for the
            // last item (startIndex -1), anywhere after it.
            if (checkIndex != -1 && (startIndex == -1 || checkIndex < startIndex)) {
                // 画像が存在する場合

                String span_class_iS = extractText(l_cf, "<span class=\"iS\"", "</span>");

                String imgUrl = extractText(span_class_iS, "<img src=\"", "\"");
                LogUtil.debug(YahooAPI.class, "imgUrl : " + imgUrl);
                newsItem.setImgUrl(imgUrl);
            } else {
                LogUtil.debug(YahooAPI.class, "画像なし");
            }

        }
        return yahooNews;
    }

    /**
     * 抽出したい文字列
     * 
     * @param text
     *            対象文字列
     * @param tagStart
     *            開始タグ
     * @param tagEnd
     *            終了タグ
     */
    private static String extractTag(String text, String tagStart, String tagEnd) {
        // Returns the text from the start of tagStart through the end of the first tagEnd after
        // it, with both markers included. For example, "x<p>a</p>" with "<p>" and "</p>" gives
        // start 1 and end 5 + 4 = 9, so the result is "<p>a</p>".
        int startIndex = text.indexOf(tagStart);
        int endIndex = text.indexOf(tagEnd, startIndex) + tagEnd.length();
        return text.substring(startIndex, endIndex);
    }

    private static String extractText(String text, String start, String end) {
        // The end search begins after the start marker, so markers that share a character, such as
        // data-time=" and ", do not collide. For example, "<b>12</b>" with "<b>" and "</b>" gives
        // start 3 and end 5, so the result is "12". An end marker missing after start makes
        // substring throw StringIndexOutOfBoundsException.
        int startIndex = text.indexOf(start) + start.length();
        int endIndex = text.indexOf(end, startIndex);

        return text.substring(startIndex, endIndex);
    }

    /**
     * 指定URLのHTMLを取得
     * 
     * @param url
     *            URL
     */
    static public String getHtmlBody(String url) throws IOException {
        // Only the raw response text is used, with no DOM built here, and connection or HTTP
        // failures propagate as IOException.
        Connection.Response response = Jsoup.connect(url).execute();
        return response.body();
    }

    /**
     * 最近のランキング
     */
    static public RecentRanking getRecentRanking() {
        RecentRanking recentRanking = new RecentRanking();

        try {
            Document document = Jsoup.connect("http://searchranking.yahoo.co.jp/rt_burst_ranking/").get();
            // Each child of the first patA element is one ranking entry. With no patA element,
            // get(0) throws IndexOutOfBoundsException, which the IOException handler does not
            // catch.
            Elements ranking = document.getElementsByClass("patA").get(0).children();

            for (int i = 0; i < ranking.size(); i++) {
                Element rankElement = ranking.get(i);
                Element aTag = rankElement.getElementsByTag("a").first();
                Element spanTag = rankElement.getElementsByTag("span").first();

                RankData rank = new RankData();

                // The rank number is the first span's text, and non-numeric text throws
                // NumberFormatException.
                int rankValue = Integer.parseInt(spanTag.text());
                rank.setRank(rankValue);

                String title = aTag.text();
                rank.setTitle(title);

                // attr returns the href exactly as written in the page, without resolving it to an
                // absolute URL.
                String href = aTag.attr("href");
                rank.setLink(href);

                recentRanking.add(rank);
            }
        } catch (IOException e) {
            // Only the page fetch throws IOException, so in that case the ranking is returned
            // empty.
            LogUtil.error(YahooAPI.class, e.toString());
        }
        return recentRanking;
    }
}
