/*
 * Saves a Bitmap to a file off the main thread with FileUtil.saveBitmap, then reports the
 * resulting Uri to a SaveImageListener on the main thread, or calls onError when saving returns
 * null.
 */
package com.taldavex.smarttrend.asynctask;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.taldavex.smarttrend.SaveImageListener;
import com.taldavex.smarttrend.util.FileUtil;

public class BitmapLoaderTask extends AsyncTask<Bitmap, Void, Uri> {

    private SaveImageListener listener;
    private String fileName;

    public BitmapLoaderTask(String fileName, SaveImageListener listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Bitmapのファイル保存処理
     */
    @Override
    protected Uri doInBackground(Bitmap... params) {
        // Only the first argument is used, so execute must receive at least one Bitmap.
        Bitmap bitmap = params[0];
        return FileUtil.saveBitmap(bitmap, fileName);
    }

    @Override
    protected void onPostExecute(Uri bmpUri) {
        super.onPostExecute(bmpUri);
        if (bmpUri != null) {
            // The listener is not null-checked here, so the constructor must receive a non-null
            // one.
            listener.onSuccess(bmpUri);
        } else {
            listener.onError();
        }
    }
}
