/*
 * Three callbacks: onSuccess receives a SearchResult, while onError and onReady signal state
 * without data.
 */
package com.taldavex.smarttrend.listener.youtube;

import com.taldavex.smarttrend.model.youtube.SearchResult;

/**
 * YouTube検索結果コールバック
 */
public interface OnSearchPlaylistListener {
    public void onSuccess(SearchResult searchResult);
    public void onError();
    public void onReady();
}
