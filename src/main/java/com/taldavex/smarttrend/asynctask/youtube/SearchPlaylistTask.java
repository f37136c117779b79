package com.taldavex.smarttrend.asynctask.youtube;

import android.os.AsyncTask;

import com.taldavex.smarttrend.api.youtube.YouTubeAPI;
import com.taldavex.smarttrend.listener.youtube.OnSearchPlaylistListener;
import com.taldavex.smarttrend.model.youtube.SearchResult;

/**
 * Searches YouTube for playlists.
 */
public class SearchPlaylistTask extends AsyncTask<String, Void, SearchResult> {

    /**
     * May be null; then the result is fetched and dropped.
     */
    private OnSearchPlaylistListener listener;

    public SearchPlaylistTask(OnSearchPlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    protected SearchResult doInBackground(String... params) {
        // Params are ordered keyword, maxResults, pageToken, order, channelId.
        String keyword = params[0];
        String maxResults = params[1];
        String pageToken = params[2];
        String order = params[3];
        String channelId = params[4];
        // The API returns null on request and parse errors.
        return YouTubeAPI.searchPlaylist(keyword, maxResults, pageToken, order, channelId);
    }

    @Override
    protected void onPostExecute(SearchResult searchResult) {
        super.onPostExecute(searchResult);
        if (listener != null) {
            if (searchResult != null) {
                listener.onSuccess(searchResult);
            } else {
                listener.onError();
            }
        }
    }
}
