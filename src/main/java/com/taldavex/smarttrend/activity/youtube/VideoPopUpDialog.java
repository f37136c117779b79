/*
 * Plays one video in a dialog-style activity, taking the video id and title from the intent and
 * showing the title above the player. The player is a VideoFragment placed in playerView through
 * the framework fragment manager. The fragment receives this activity, which implements the
 * player's state listener, but every callback here is empty. The close button finishes the
 * activity with RESULT_CANCELED.
 */
package com.taldavex.smarttrend.activity.youtube;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.fragment.youtube.VideoFragment;
import com.taldavex.smarttrend.util.LogUtil;

public class VideoPopUpDialog extends AppCompatActivity
  implements YouTubePlayer.PlayerStateChangeListener {
  public static String INTENT_VIDEO_ID_KEY = "videoId";
  public static String INTENT_VIDEO_TITLE_KEY = "title";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_pop_up_dialog);
    final String title = getIntent().getStringExtra(INTENT_VIDEO_TITLE_KEY);
    // A missing extra gives null, which is logged and passed on to the fragment without any check.
    final String videoId = getIntent().getStringExtra(INTENT_VIDEO_ID_KEY);
    LogUtil.debug(getClass(), "videoId : " + videoId);
    TextView titleText = (TextView) findViewById(R.id.title);
    titleText.setText(title);

    findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 結果を返す
        VideoPopUpDialog.this.setResult(RESULT_CANCELED);
        // The activity returns no result data; the caller only sees RESULT_CANCELED.
        VideoPopUpDialog.this.finish();
      }
    });

    VideoFragment innerFragment = VideoFragment.newInstance(this);
    innerFragment.setVideoId(videoId);
    innerFragment.showFullScreen(false);
    // replace removes any fragment already in playerView before adding this one.
    getFragmentManager().beginTransaction().replace(R.id.playerView, innerFragment).commit();
  }

  /**
   * None of the player state callbacks below act on the player's events.
   */
  @Override
  public void onLoading() {

  }

  @Override
  public void onLoaded(String s) {

  }

  @Override
  public void onAdStarted() {

  }

  @Override
  public void onVideoStarted() {

  }

  @Override
  public void onVideoEnded() {

  }

  @Override
  public void onError(YouTubePlayer.ErrorReason errorReason) {

  }
}
