/*
 * Tests the rate prompt: which launch opens it, and what each dialog button does to the stored
 * state. The launch count and the show flag live in the "rate_settings" preferences, which the
 * tests seed and read directly; the flag is also checked through RateSettings.isShowStatus.
 * clickInPrompt sets the count to 10, opens the prompt activity, clicks one button and runs the
 * main looper so the click is handled.
 */
package com.taldavex.smarttrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatePromptTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences rate = app.getSharedPreferences("rate_settings", Context.MODE_PRIVATE);

    /** The launch that reaches the threshold opens the prompt, unless it was turned off. */
    @Test
    public void launchReachingThresholdOpensPrompt() {
        // Starting at the threshold minus 2, the first launch in this test brings no prompt and
        // the second one does.
        rate.edit().putInt("launch_count", MainActivity.RATE_PROMPT_LAUNCH_COUNT - 2).commit();
        assertNull(shadowOf(launch()).getNextStartedActivity());
        Intent prompt = shadowOf(launch()).getNextStartedActivity();
        assertEquals(RatePromptActivity.class.getName(), prompt.getComponent().getClassName());

        // With show_status false, a further launch opens nothing.
        rate.edit().putBoolean("show_status", false).commit();
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    /** Rate (no store app: toast and reset; a store app: its page), later, never; each closes the prompt. */
    @Test
    public void eachButtonDoesWhatReviewDialogSays() {
        RatePromptActivity activity = clickInPrompt(DialogInterface.BUTTON_POSITIVE);
        // No app on the test package manager handles the store link yet, so rating falls back to a
        // toast.
        assertEquals(app.getString(R.string.error_launch_mail_app), ShadowToast.getTextOfLatestToast());
        // The count of 10 goes back to 0, and the prompt stays enabled.
        assertState(0, true, activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = clickInPrompt(DialogInterface.BUTTON_NEUTRAL);
        assertState(0, true, activity);

        activity = clickInPrompt(DialogInterface.BUTTON_NEGATIVE);
        // "Never" keeps the count of 10 and turns the prompt off.
        assertState(10, false, activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The prompt is turned back on, then a store app is registered for the market intent, so
        // rating now starts that intent.
        rate.edit().putBoolean("show_status", true).commit();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taldavex.smarttrend"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        activity = clickInPrompt(DialogInterface.BUTTON_POSITIVE);
        // With a store app present, rating keeps the count and turns the prompt off, unlike the
        // toast path.
        assertState(10, false, activity);
        // filterEquals compares action, data, type, class, package and categories, but not extras.
        assertTrue(store.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    private MainActivity launch() {
        return startMain().get();
    }

    private RatePromptActivity clickInPrompt(int button) {
        rate.edit().putInt("launch_count", 10).commit();
        RatePromptActivity activity = Robolectric.buildActivity(RatePromptActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checked before the click, so the later isFinishing assertion shows that the button
        // closed the activity.
        assertFalse(activity.isFinishing());
        dialog.getButton(button).performClick();
        // The dialog hands the click to its handler
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertState(int launchCount, boolean show, RatePromptActivity activity) {
        assertEquals(launchCount, rate.getInt("launch_count", -1));
        assertEquals(show, RateSettings.isShowStatus(app));
        assertTrue(activity.isFinishing());
    }
}
