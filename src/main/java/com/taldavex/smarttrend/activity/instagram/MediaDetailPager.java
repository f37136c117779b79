/*
 * Shows the items of the application's shared media list as swipeable detail pages, starting at
 * the index passed in the intent. Each page that becomes current sets the toolbar (caption as
 * marquee text, the user's picture as logo) and the share text from the same item. When the pager
 * settles on its last page, a background task fetches another batch of popular media and appends
 * it to that shared list, which makes the pager longer. Pressing back ends the activity and
 * returns the current page index as its result.
 */
package com.taldavex.smarttrend.activity.instagram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SaveImageListener;
import com.taldavex.smarttrend.SharableActivity;
import com.taldavex.smarttrend.SmartTrendApplication;
import com.taldavex.smarttrend.api.instagram.InstagramAPI;
import com.taldavex.smarttrend.fragment.instagram.MediaDetail;
import com.taldavex.smarttrend.model.instagram.Data;
import com.taldavex.smarttrend.model.instagram.Media;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.ToastUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class MediaDetailPager extends SharableActivity implements SaveImageListener {

  public static final String INTENT_KEY_POPULAR = "popular";
  /**
   * The same key is read for the starting page and written back with the page shown on exit.
   */
  public static final String INTENT_KEY_POSITION = "position";

  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;
  private Media media;
  private Toolbar toolBar;
  private TextView marqueeTitle;
  /**
   * The last fetch task is kept so that a new fetch starts only when this one is not running.
   */
  private PagerMorePopularTask task;
  // Picasso holds a Target only weakly, so the logo's target is kept here until it loads.
  private Target logoTarget;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_detail_pager);
    toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    marqueeTitle = (TextView) findViewById(R.id.toolbar_title);
    setSupportActionBar(toolBar);

    // Falls back to 0 when the extra is absent; the index must lie inside the shared list, because
    // both get and setCurrentItem rely on it.
    final int position = getIntent().getIntExtra(INTENT_KEY_POSITION, 0);
    // The list comes from the application object, not from the intent, so it must already be
    // filled before this activity starts.
    this.media = ((SmartTrendApplication) getApplication()).getMedia();
    Data data = media.getDataList().get(position);


    // The page listener is added only after setCurrentItem, so the starting page never reaches
    // onPageSelected and its toolbar has to be set here.
    setToolBar(data);

    mSectionsPagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager(), media.getDataList());

    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mSectionsPagerAdapter);
    mViewPager.setCurrentItem(position);
    
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        LogUtil.debug(getClass(), "selected position : " + position);
        Data data = mSectionsPagerAdapter.dataList.get(position);

        setToolBar(data);
        // Keeps the share text in step with the page on screen; a user named alice with link L
        // gives "alice L".
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(data).toString());
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // idle状態(スクロールが止まったタイミング)の時だけ処理をする
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          int position = mViewPager.getCurrentItem();
          // With 20 items, settling on index 19 starts a fetch, while settling on index 18 does
          // nothing.
          if(position == mViewPager.getAdapter().getCount() - 1) {
            // A pending or finished task does not block a new fetch; only a running one does, so
            // repeated settles on the last page during a load send no extra requests.
            if(task == null ||
               task.getStatus() != AsyncTask.Status.RUNNING) {
              LogUtil.debug(getClass(), "新規のページを読み込む");
              // 新規のページを読み込む
              task = new PagerMorePopularTask();
              // The string argument is ignored by doInBackground.
              task.execute("");
            }
          }
        }
      }
    });
  }

  private void setToolBar(Data data) {
    marqueeTitle.setText(data.getCaption().getText());
    if (getSupportActionBar() != null) {
      // The title is blanked so that only the marquee text shows in the toolbar.
      getSupportActionBar().setTitle("");
    }
    Picasso.with(this).load(data.getUser().getProfilePicture()).into(logoTarget = new Target() {

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The logo changes only on success; if the load fails, the previous logo stays.
        toolBar.setLogo(new BitmapDrawable(getResources(), bitmap));
      }

      @Override
      public void onBitmapFailed(Drawable errorDrawable) {

      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    });
  }

  @Override
  public void onSuccess(Uri uri) {
    ToastUtil.showToastShort(this, R.string.success_share_image);
  }

  @Override
  public void onError() {
    ToastUtil.showToastShort(this, R.string.error_share_image);
  }


  @Override
  public void onBackPressed() {
    // super is not called, so finishing with the current page index as result replaces the default
    // back handling.
    Intent intent = new Intent();
    intent.putExtra(INTENT_KEY_POSITION, mViewPager.getCurrentItem());
    setResult(RESULT_OK, intent);
    finish();
  }


  /**
   * getItem builds a new MediaDetail each time it is called, and getCount reads the list size
   * live, so appending items and calling notifyDataSetChanged adds pages.
   */
  public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


    private List<Data> dataList;

    public SectionsPagerAdapter(FragmentManager fm, List<Data> dataList) {
      super(fm);
      this.dataList = dataList;
    }

    @Override
    public Fragment getItem(int position) {
      return MediaDetail.newInstance(dataList.get(position));
    }

    @Override
    public int getCount() {
      return dataList.size();
    }

  }

  /**
   * Fetches popular media on a worker thread, then appends it to the shared list on the UI thread;
   * retry, showLoading and dismissLoading are empty hooks it calls around that work.
   */
  public class PagerMorePopularTask extends AsyncTask<Object, String, Media> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showLoading();
    }
    @Override
    protected Media doInBackground(Object... params) {

      Media media = null;
      try {
        // Either caught exception leaves media null, which onPostExecute treats as a failed load.
        media = InstagramAPI.getMediaPopular();
      } catch (IOException e) {
        LogUtil.error(getClass(), e.toString());
      } catch (JSONException e) {
        LogUtil.error(getClass(), e.toString());
      }
      return media;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Media result) {
      super.onPostExecute(result);
      dismissLoading();

      if(result != null) {
        LogUtil.debug(getClass(), "新規ページの読み込みに成功" + result.getDataList().size());
        // The adapter's list is media's own list, so one addAll grows both.
        media.getDataList().addAll(result.getDataList());
        mViewPager.getAdapter().notifyDataSetChanged();
      } else {
        LogUtil.error(getClass(), "新規ページの読み込みに失敗");
        // On failure the list and pager stay as they were.
        retry();
      }
    }

    protected void retry() {}

    protected void showLoading() {}

    protected void dismissLoading() {}
  }

  @Override
  protected String getShareText() {
    // Builds the share text from the item currently on screen, in the same form used on page
    // change.
    Data data = mSectionsPagerAdapter.dataList.get(mViewPager.getCurrentItem());
    StringBuilder stringBuilder = buildShareText(data);
    return stringBuilder.toString();
  }

  @NonNull
  private StringBuilder buildShareText(Data data) {
    // The result is the user name, one space, then the item's link.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder
      // メッセージ
      .append(data.getUser().getUserName() + " ")
          // URL
      .append(data.getLink());
    return stringBuilder;
  }

}
