/*
 * Builds market intents that show an app's details page, and checks whether any installed activity
 * can handle an implicit intent.
 */
package com.taldavex.smarttrend.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * インテント関連のユーティリティクラス
 *
 */
public class IntentUtil {

	/**
	 * マーケットへ遷移するインテントを作成する
	 *
	 * @param context
	 * @return 対象パッケージのマーケットへ遷移するインテント
	 */
	public static Intent createMarketIntent(Context context) {
		// Uses the calling app's own package, so the intent shows this app's details page.
		final String packageName = context.getPackageName();

		return createMarketIntent(packageName);
	}

	/**
	 * マーケットへ遷移するインテントを作成する
	 *
	 * @param packageName パッケージ名
	 * @return 対象パッケージのマーケットへ遷移するインテント
	 */
	public static Intent createMarketIntent(String packageName) {
		// The package name is appended to the details query unchanged.
		Uri uri = Uri.parse("market://details?id=" + packageName);

		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * 暗黙的インテントで遷移先が決定できるかどうかチェックする
	 *
	 * @param context
	 * @param intent チェック対象となるインテント
	 * @return 遷移先が存在するならtrue、存在しないならfalse
	 */
	public static boolean checkImplicitIntent(
		Context context, Intent intent) {

		boolean ret = false;

		PackageManager packageManager = context.getPackageManager();
		// Flags 0 lists every matching activity without restricting to default-category ones; an
		// empty list means there is no target to start.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

		// 遷移可能なアプリが存在するなら
		if (apps.size() > 0) {
			ret = true;
		}

		return ret;
	}
}
