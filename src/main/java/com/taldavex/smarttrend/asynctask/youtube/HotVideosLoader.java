/*
 * Loads the hot-videos list in the background through YouTubeAPI.requestHotVideos. An optional
 * listener gets onReady before the request starts and then onSuccess or onError on the main
 * thread.
 */
package com.taldavex.smarttrend.asynctask.youtube;

import android.os.AsyncTask;

import com.taldavex.smarttrend.api.youtube.YouTubeAPI;
import com.taldavex.smarttrend.listener.youtube.OnHotVideosListener;
import com.taldavex.smarttrend.model.youtube.HotVideos;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * 急上昇動画を取得するAsyncTask
 */
public class HotVideosLoader extends AsyncTask<String, Void, HotVideos> {

    /**
     * Null when the no-argument constructor is used, in which case every callback is skipped.
     */
    private OnHotVideosListener listener;

    public HotVideosLoader() {
    }

    public HotVideosLoader(OnHotVideosListener listener) {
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
    protected HotVideos doInBackground(String... params) {
        HotVideos result = null;
        // execute must receive four strings in this order, hvd, geo, mob and hvsm; fewer throws
        // ArrayIndexOutOfBoundsException.
        String hvd = params[0];
        String geo = params[1];
        String mob = params[2];
        String hvsm = params[3];
        // Exceptions are caught here so that a failed request reaches onPostExecute as null and
        // becomes onError.
        try {
            result = YouTubeAPI.requestHotVideos(hvd, geo, mob, hvsm);
        } catch (IOException | JSONException e) {
            LogUtil.error(getClass(), "注目動画を取得中にエラーが起こった : " + e.toString());
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(HotVideos hotVideos) {
        super.onPostExecute(hotVideos);
        if (listener != null) {
            // A null result means the request or parsing failed, because doInBackground returns
            // null only after catching an exception.
            if (hotVideos != null) {
                listener.onSuccess(hotVideos);
            } else {
                listener.onError();
            }
        }
    }
}
