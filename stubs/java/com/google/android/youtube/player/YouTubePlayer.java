// Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// package registry serves. It plays nothing; it holds only the members this app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();

    void cueVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    void pause();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void addFullscreenControlFlag(int flag);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        UNKNOWN
    }
}
