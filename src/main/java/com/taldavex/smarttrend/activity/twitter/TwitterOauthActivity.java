package com.taldavex.smarttrend.activity.twitter;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.RequestToken;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.api.twitter.TwitterAPIException;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.ToastUtil;

/**
 * Signs in to Twitter in a WebView and stores the access token. TwitterTrends picks the token up
 * from the file when it resumes.
 */
public class TwitterOauthActivity extends AppCompatActivity {

    // Same as TwitterAPI's private CALLBACK.
    private static final String CALLBACK = "smarttrend://twitter";
    private static final String OAUTH_VERIFIER = "oauth_verifier";

    private WebView webView;
    // Not Serializable, so it only lives in this instance.
    private RequestToken requestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK)) {
                    return false;
                }

                // The callback has oauth_verifier when authorised, and only denied when refused.
                String verifier = Uri.parse(url).getQueryParameter(OAUTH_VERIFIER);
                if (verifier == null) {
                    LogUtil.debug(getClass(), "認証が拒否された");
                    finish();
                } else {
                    getAccessToken(verifier);
                }
                return true;
            }
        });

        getRequestToken();
    }

    /**
     * Gets a request token and opens the authorize page for it.
     */
    private void getRequestToken() {
        new AsyncTask<Void, Void, RequestToken>() {
            private TwitterAPIException exception;

            @Override
            protected RequestToken doInBackground(Void... params) {
                try {
                    return TwitterAPI.getRequestToken();
                } catch (TwitterAPIException e) {
                    LogUtil.error(getClass(), e.toString());
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken token) {
                super.onPostExecute(token);
                if (token == null) {
                    finishWithError(exception);
                    return;
                }
                requestToken = token;
                // The authorize URL ends in "oauth_token=".
                webView.loadUrl(token.getAuthorizeUrl() + token.getOauthToken());
            }
        }.execute();
    }

    /**
     * Exchanges the request token and verifier for an access token, stores it and closes.
     */
    private void getAccessToken(final String verifier) {
        new AsyncTask<Void, Void, AccessToken>() {
            private TwitterAPIException exception;

            @Override
            protected AccessToken doInBackground(Void... params) {
                try {
                    return TwitterAPI.getAccessToken(requestToken, verifier);
                } catch (TwitterAPIException e) {
                    LogUtil.error(getClass(), e.toString());
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken token) {
                super.onPostExecute(token);
                if (token == null) {
                    finishWithError(exception);
                    return;
                }
                TwitterAPI.storeAccessToken(TwitterOauthActivity.this, token);
                finish();
            }
        }.execute();
    }

    private void finishWithError(TwitterAPIException e) {
        ToastUtil.showToastShort(this, e.getErrorReason().getMessage(this));
        finish();
    }
}
