/*
 * Parses a hot-video JSON document into HotVideos. The root's date and formattedDate are required,
 * and so is the videoList array. Each videoList entry becomes a HotVideo appended in order. Unlike
 * the other parsers, this is a static helper that takes raw text directly rather than a JsonParser
 * subclass.
 */
package com.taldavex.smarttrend.parser.youtube;

import com.taldavex.smarttrend.model.youtube.HotVideo;
import com.taldavex.smarttrend.model.youtube.HotVideos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTubeHotVideoParser
 * <p>hot videoのparser</p>
 */
public class YouTubeHotVideoParser {
    public static HotVideos parseHotVideos(String data) throws JSONException {
        JSONObject root = new JSONObject(data);
        HotVideos hotVideos = new HotVideos();
        String date = root.getString("date");
        hotVideos.setDate(date);

        String formattedDate = root.getString("formattedDate");
        hotVideos.setFormattedDate(formattedDate);
        // list
        JSONArray videoArray = root.getJSONArray("videoList");
        for (int i = 0; i < videoArray.length(); i++) {
            JSONObject videoObj = videoArray.getJSONObject(i);
            HotVideo hotVideo = new HotVideo();
            // Every per-video field, counts included, is kept as a string via optString. A missing
            // field becomes an empty string and never fails the parse.
            hotVideo.setId(videoObj.optString("id"));
            hotVideo.setTitle(videoObj.optString("title"));
            hotVideo.setUrl(videoObj.optString("url"));
            hotVideo.setImgUrl(videoObj.optString("imgUrl"));
            hotVideo.setDailyViewCount(videoObj.optString("dailyViewCount"));
            hotVideo.setTotalViewCount(videoObj.optString("totalViewCount"));
            hotVideo.setCommentCount(videoObj.optString("commentCount"));
            // The JSON key is the lower-case username, while the setter is setUserName.
            hotVideo.setUserName(videoObj.optString("username"));
            hotVideo.setLength(videoObj.optString("length"));
            hotVideo.setShareUrl(videoObj.optString("shareUrl"));
            hotVideo.setPublishedTime(videoObj.optString("publishedTime"));
            hotVideo.setChannelUrl(videoObj.optString("channelUrl"));

            hotVideos.addHotVideo(hotVideo);
        }

        return hotVideos;
    }
}
