/*
 * Wraps the YouTube player fragment so callers can set a video and the fullscreen-button state at
 * any time. onCreate starts player initialization with the API key. The success callback stores
 * the player, then applies the state listener, the button state and any video id already set.
 * Until then, setVideoId and showFullScreen only record their values; afterwards they also act on
 * the player directly. Player calls are wrapped so that exceptions are logged instead of thrown,
 * and the player is released on destroy.
 */
package com.taldavex.smarttrend.fragment.youtube;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.taldavex.smarttrend.api.youtube.YouTubeAPI;
import com.taldavex.smarttrend.util.LogUtil;

public final class VideoFragment extends YouTubePlayerFragment
        implements YouTubePlayer.OnInitializedListener {

    private String videoId;
    private YouTubePlayer player;
    /**
     * Held only in this field, not in the argument bundle, so an instance made through the
     * no-argument constructor has no state listener.
     */
    private YouTubePlayer.PlayerStateChangeListener listener;
    private boolean showFull;

    public VideoFragment() {
        super();
    }

    public static VideoFragment newInstance(YouTubePlayer.PlayerStateChangeListener listener) {
        VideoFragment fragment = new VideoFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Initialization is asynchronous and this fragment is the callback, so player stays null
        // until onInitializationSuccess runs.
        initialize(YouTubeAPI.getYouTubeAPIKey(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());

        }
    }

    @Override
    public void onDestroy() {
        try {
            if (player != null) {
                // A player that never initialized is null and is skipped; release happens before
                // super.onDestroy.
                player.release();
            }
            super.onDestroy();
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());
        }
    }

    public void setVideoId(String videoId) {
        try {
            // Null ids and the id already set are ignored, so passing the same id twice does not
            // cue it again.
            if (videoId != null && !videoId.equals(this.videoId)) {
                this.videoId = videoId;
                if (player != null) {
                    player.cueVideo(videoId);
                }
            }
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());
        }
    }

    public void showFullScreen(boolean isShow) {
        try {
            showFull = isShow;
            if (player != null) {
                player.setShowFullscreenButton(isShow);
            }
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());
        }
    }

    public void pause() {
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());
        }
    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
            final YouTubePlayer player, boolean wasRestored) {
        try {
            this.player = player;
            player.setPlayerStateChangeListener(listener);
            player.addFullscreenControlFlag(8);
            player.setShowFullscreenButton(showFull);
            // On a restored player nothing is cued.
            if (!wasRestored && videoId != null) {
                player.cueVideo(videoId);
            }
        } catch (Exception ex) {
            LogUtil.error(getClass(), ex.toString());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        LogUtil.error(getClass(), "Player initialization failed: " + error);
        // With player null, later setVideoId, showFullScreen and pause calls only record state or
        // do nothing.
        player = null;
    }

}
