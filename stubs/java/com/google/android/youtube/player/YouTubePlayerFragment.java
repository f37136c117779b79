// Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// package registry serves. It plays nothing: initialize succeeds at once with a player that only
// records what it is told, and the view shows the id of the cued video.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView videoIdView;

    public YouTubePlayerFragment() {
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoIdView = new TextView(inflater.getContext());
        videoIdView.setText(player.videoId);
        return videoIdView;
    }

    class Player implements YouTubePlayer {
        String videoId;
        boolean showFullscreenButton = true;
        int fullscreenControlFlags;
        PlayerStateChangeListener listener;
        boolean paused;
        boolean released;

        @Override
        public void release() {
            released = true;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            if (videoIdView != null) {
                videoIdView.setText(videoId);
            }
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            fullscreenControlFlags |= flag;
        }
    }
}
