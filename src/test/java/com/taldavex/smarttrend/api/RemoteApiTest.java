package com.taldavex.smarttrend.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taldavex.smarttrend.ServerTest;
import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.api.googletrends.Region;
import com.taldavex.smarttrend.api.instagram.InstagramAPI;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.Action;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.api.twitter.TwitterAPIException;
import com.taldavex.smarttrend.api.youtube.YouTubeAPI;
import com.taldavex.smarttrend.model.instagram.Media;
import com.taldavex.smarttrend.model.twitter.search.Status;
import com.taldavex.smarttrend.model.youtube.HotVideos;
import com.taldavex.smarttrend.parser.TwitterParser;

import org.junit.Test;

import java.util.List;

/** The app's API classes against the local replacement server: each answer follows the request. */
public class RemoteApiTest extends ServerTest {

    static final AccessToken TOKEN = new AccessToken("oauth_token=1001-stubAccessTokenTaro"
            + "&oauth_token_secret=stubTokenSecretTaro&user_id=1001&screen_name=smarttrend_user&x_auth_expires=0");

    @Test
    public void dailyTrendsFollowTheCountry() throws Exception {
        String japan = GoogleTrendsAPI.getHotTrends(new Region("p4", "日本")).getItems().get(0).getTitle();
        String us = GoogleTrendsAPI.getHotTrends(new Region("p1", "日本")).getItems().get(0).getTitle();
        assertNotEquals(japan, us);
    }

    @Test
    public void tweetSearchFiltersImagesAndAlternatives() throws Exception {
        String data = TwitterAPI.doAction(TOKEN, Action.SEARCH_TWEETS,
                "q=" + TwitterAPI.encodeUTF8("#GW OR 熊本地震") + "+filter:images&include_entities=true&count=15&result_type=mixed");
        List<Status> statuses = TwitterParser.parseSearch(data).getStatuses();
        assertFalse(statuses.isEmpty());
        for (Status status : statuses) {
            assertTrue(status.getText().contains("#GW") || status.getText().contains("熊本地震"));
            assertTrue(status.getEntities().getMedia() != null);
        }
    }

    @Test(expected = TwitterAPIException.class)
    public void unknownTokenIsRefused() throws Exception {
        TwitterAPI.doAction(new AccessToken("oauth_token=x&oauth_token_secret=y&user_id=1&screen_name=n&x_auth_expires=0"),
                Action.TRENDS_AVAILABLE);
    }

    @Test
    public void hotVideosFollowTheRegion() throws Exception {
        HotVideos jp = YouTubeAPI.requestHotVideos("", "JP", "0", "0");
        HotVideos us = YouTubeAPI.requestHotVideos("", "US", "0", "0");
        assertNotEquals(jp.getHotVideoList().get(0).getTitle(), us.getHotVideoList().get(0).getTitle());
    }

    @Test
    public void popularMediaBringsNewPostsEachCall() throws Exception {
        Media first = InstagramAPI.getMediaPopular();
        Media second = InstagramAPI.getMediaPopular();
        assertNotEquals(first.getDataList().get(0).getLink(), second.getDataList().get(0).getLink());
        assertEquals(first.getDataList().size(), second.getDataList().size());
    }
}
