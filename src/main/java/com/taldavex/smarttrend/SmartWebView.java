package com.taldavex.smarttrend;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page. Extras: "site_title" (toolbar title) and "source_url" (the page). Callers
 * may also pass "share_image", which is not used.
 */
public class SmartWebView extends SharableActivity {

    public static final String INTENT_KEY_SITE_TITLE = "site_title";
    public static final String INTENT_KEY_SOURCE_URL = "source_url";

    private String siteTitle;
    private String sourceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_web_view);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolBar);

        siteTitle = Html.fromHtml(getIntent().getStringExtra(INTENT_KEY_SITE_TITLE)).toString();
        sourceUrl = getIntent().getStringExtra(INTENT_KEY_SOURCE_URL);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(siteTitle);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // Redirects and links stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(sourceUrl);
    }

    @Override
    protected String getShareText() {
        return siteTitle + " " + sourceUrl;
    }
}
