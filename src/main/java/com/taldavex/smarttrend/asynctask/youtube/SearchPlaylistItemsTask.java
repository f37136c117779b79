/*
 * Fetches the videos of one playlist in the background through YouTubeAPI.playlistItems and passes
 * the VideoResult to an optional listener on the main thread, calling onError when the result is
 * null.
 */
package com.taldavex.smarttrend.asynctask.youtube;

import android.os.AsyncTask;

import com.taldavex.smarttrend.api.youtube.YouTubeAPI;
import com.taldavex.smarttrend.listener.youtube.OnSearchPlaylistItemsListener;
import com.taldavex.smarttrend.model.youtube.VideoResult;

/**
 * プレイリストから動画一覧を取得するAsyncTask
 */
public class SearchPlaylistItemsTask extends AsyncTask<String, Void, VideoResult> {

    /**
     * Null when the no-argument constructor is used, in which case the result is dropped.
     */
    private OnSearchPlaylistItemsListener listener;

    public SearchPlaylistItemsTask() {
    }

    public SearchPlaylistItemsTask(OnSearchPlaylistItemsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected VideoResult doInBackground(String... params) {
        // execute must receive the playlist ID and then the maximum result count, both as strings.
        String playlistId = params[0];
        String maxResults = params[1];
        // playlistItems returns null instead of throwing on network or JSON errors, and that null
        // leads to onError.
        return YouTubeAPI.playlistItems(playlistId, maxResults);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(VideoResult videoResult) {
        super.onPostExecute(videoResult);
        if (listener != null) {
            if (videoResult != null) {
                listener.onSuccess(videoResult);
            } else {
                listener.onError();
            }
        }
    }
}
