/*
 * Hosts a single ImageDetail. The title, image URL and share text come from the launch intent; the
 * title goes into the toolbar's TextView while the action bar's own title is blanked, and the
 * fragment is placed in R.id.container. The share text is kept and returned from getShareText.
 */
package com.taldavex.smarttrend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.taldavex.smarttrend.util.LogUtil;

public class ImageDetailActivity extends SharableActivity {

    public final static String INTENT_SHARE_TEXT = "shareText";
    public static final String INTENT_IMAGE_URL_KEY = "imageUrl";
    public final static String INTENT_ACTION_BAR_TITLE_KEY = "bar_title";
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView marqueeTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolBar);

        // A missing extra yields null: the title then shows empty and the fragment receives a null
        // URL or text.
        String barTitle = getIntent().getStringExtra(INTENT_ACTION_BAR_TITLE_KEY);
        String imageUrl = getIntent().getStringExtra(INTENT_IMAGE_URL_KEY);
        shareText = getIntent().getStringExtra(INTENT_SHARE_TEXT);


        LogUtil.debug(getClass(), "barTitle : " + barTitle);

        marqueeTitle.setText(barTitle);

        LogUtil.debug(getClass(), "imageUrl :" + imageUrl);

        Fragment fragment = ImageDetail.newInstance(shareText, imageUrl);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This runs on every onCreate, so after recreation a new fragment replaces the one the
        // FragmentManager restored.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected String getShareText() {
        return shareText;
    }
}
