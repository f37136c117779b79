/*
 * Checks the Save and Share buttons of ImageDetailActivity with an image served by the local
 * server. The test starts the activity with a bar title, a share text and the image URL, and waits
 * until ImageDetail shows the picture. It then saves, shares and cancels the share, checking the
 * Downloads folder and the shared file after each step.
 */
package com.taldavex.smarttrend.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.taldavex.smarttrend.ImageDetail;
import com.taldavex.smarttrend.ImageDetailActivity;
import com.taldavex.smarttrend.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ImageDetailTest extends GoogleTest {

    /** Save writes the shown image to Downloads; Share saves it and opens a chooser; a cancelled share deletes it. */
    @Test
    public void saveAndShareTheShownImage() throws Exception {
        String imageUrl = SERVER.baseUrl() + "/img/red.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("bar_title", "GW").putExtra("shareText", "GW " + imageUrl).putExtra("imageUrl", imageUrl);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        ImageView image = (ImageView) fragment(activity, ImageDetail.class).getView().findViewById(R.id.detailImage);
        // Both buttons act on the loaded drawable, so the test waits for it first.
        waitUntil("the image", () -> image.getDrawable() != null);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        activity.findViewById(R.id.saveButton).performClick();
        waitUntil("saved toast", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        // Downloads must hold exactly one non-empty file after Save, so the folder has to start
        // empty for this count to hold.
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Share starts its chooser for a result, and it appears asynchronously, so the for-result
        // queue is polled before it is read.
        activity.findViewById(R.id.shareButton).performClick();
        waitUntil("chooser", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The sent text is "GW " with the image URL left out of the given share text, and the
        // image goes as a file Uri in EXTRA_STREAM.
        assertEquals("GW ", share.getStringExtra(Intent.EXTRA_TEXT));
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.exists());

        // A cancelled chooser result must delete the shared copy while keeping the file saved
        // before.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(shared.exists());
        assertTrue(saved[0].exists());
    }
}
