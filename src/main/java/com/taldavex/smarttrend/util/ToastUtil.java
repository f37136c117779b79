package com.taldavex.smarttrend.util;

import android.content.Context;
import android.widget.Toast;

/**
 * トーストのユーティリティクラス
 *
 */
public class ToastUtil {

	/**
	 * Static helpers only; the constructor is private so no instance is created.
	 */
	private ToastUtil() {

	}

	/**
	 * 短いトーストメッセージを表示する
	 * @param context コンテキスト
	 * @param res リソースID
	 */
	public static void showToastShort(Context context, int res) {

		// An unknown resource ID throws Resources.NotFoundException before any toast is made.
		String text = context.getResources().getString(res);
		showToastShort(context, text);
	}

	/**
	 * 短いトーストメッセージを表示する
	 * @param context コンテキスト
	 * @param text 表示するテキスト
	 */
	public static void showToastShort(Context context, String text) {

		// Toasts need a thread with a Looper, normally the main thread.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
    }

	/**
	 * 長いトーストメッセージを表示する
	 * @param context コンテキスト
	 * @param res リソースID
	 */
	public static void showToastLong(Context context, int res) {

		String text = context.getResources().getString(res);
		showToastLong(context, text);
	}

	/**
	 * 長いトーストメッセージを表示する
	 * @param context コンテキスト
	 * @param text 表示するテキスト
	 */
	public static void showToastLong(Context context, String text) {

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
}
