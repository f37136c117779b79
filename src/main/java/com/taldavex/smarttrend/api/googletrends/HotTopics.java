package com.taldavex.smarttrend.api.googletrends;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest trending stories: all story ids in rank order, and the stories loaded so far.
 */
public class HotTopics {

    private String date;
    private List<String> ids = new ArrayList<>();
    private List<TrendingStory> trendingStories = new ArrayList<>();

    /**
     * Reads the date, all ids and the first 15 stories.
     */
    public HotTopics(JSONObject json) throws JSONException {
        date = json.optString("date", "");

        JSONArray idArray = json.getJSONArray("trendingStoryIds");
        for (int i = 0; i < idArray.length(); i++) {
            ids.add(idArray.getString(i));
        }

        JSONArray storyArray = json.getJSONObject("storySummaries").getJSONArray("trendingStories");
        List<TrendingStory> stories = new ArrayList<>();
        for (int i = 0; i < storyArray.length() && i < 15; i++) {
            stories.add(new TrendingStory(storyArray.getJSONObject(i)));
        }
        addAllTopics(stories);
    }

    public String getDate() {
        return date;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<TrendingStory> getTrendingStories() {
        return trendingStories;
    }

    /**
     * Appends the stories and ranks each by its 1-based position in the list.
     */
    public void addAllTopics(List<TrendingStory> stories) {
        for (TrendingStory story : stories) {
            trendingStories.add(story);
            story.setRank(trendingStories.size());
        }
    }
}
