/*
 * Starts another activity with a custom fade transition between the two screens.
 */
package com.taldavex.smarttrend.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.taldavex.smarttrend.R;

public class TransitAnimUtil {
	
	/**
	 * フェードアウトアニメーションを付け、新しい画面へ遷移
	 * 
     * @param activity 遷移元アクティビティ
     * @param clazz 遷移先アクティビティ
     */
	public static <T extends Activity> void Start(Activity activity, Class<T> clazz) {
		Intent intent = new Intent(activity, clazz);
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
			activity,
		    R.anim.abc_fade_in, R.anim.abc_fade_out);
		// The options bundle makes the new screen fade in while the old one fades out.
		ActivityCompat.startActivity(activity, intent, options.toBundle());
	}
}
