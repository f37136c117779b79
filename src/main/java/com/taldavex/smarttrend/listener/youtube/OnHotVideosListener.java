/*
 * Callback contract where onSuccess receives HotVideos, while onError and onReady carry no data.
 */
package com.taldavex.smarttrend.listener.youtube;

import com.taldavex.smarttrend.model.youtube.HotVideos;

/**
 * YouTubeからのレスポンスコールバック
 */
public interface OnHotVideosListener {
    public void onSuccess(HotVideos hotVideos);
    public void onError();
    public void onReady();
}
