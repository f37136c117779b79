/*
 * Shows or hides a footer banner ad depending on whether the application reports a purchase.
 * showFooterAd either hides the view or builds a default AdRequest, makes the view visible and
 * loads it. loadAdView does that load step on its own, and hideAdView destroys the view before
 * hiding it.
 */
package com.taldavex.smarttrend.util;

import android.app.Application;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.taldavex.smarttrend.SmartTrendApplication;

/**
 * 広告ユーティリティクラス
 *
 */
public class AdMobUtil {

    /**
     * フッター広告設定
     * @param application {@link Application}
     * @param adView {@link AdView}
     */
    public static void showFooterAd(Application application, AdView adView) {

        // 広告非表示かの確認
        boolean adRemove = ((SmartTrendApplication) application).isPurchased();
        // The cast above throws ClassCastException if the Application passed in is not a
        // SmartTrendApplication.
        if (adRemove) {
            // 広告非表示
            hideAdView(adView);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
    }

    /**
     * 広告を読み込み表示する
     * @param adView  {@link AdView}
     */
    public static void loadAdView(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
    }

    /**
     * 広告を非表示にする
     * @param adView {@link AdView}
     */
    public static void hideAdView(AdView adView) {
        adView.destroy();
        adView.setVisibility(View.GONE);
    }

}
