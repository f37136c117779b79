package com.taldavex.smarttrend;

import android.net.Uri;

/**
 * Result of saving an image to a file.
 */
public interface SaveImageListener {

    void onSuccess(Uri uri);

    void onError();
}
