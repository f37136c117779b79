/*
 * Two callbacks: onSuccess receives a VideoResult, onError receives nothing, and there is no ready
 * hook.
 */
package com.taldavex.smarttrend.listener.youtube;

import com.taldavex.smarttrend.model.youtube.VideoResult;

/**
 * PlaylistItemからのレスポンスコールバック
 */
public interface OnSearchPlaylistItemsListener {
    public void onSuccess(VideoResult videoResult);
    public void onError();
}
