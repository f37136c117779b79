/*
 * Saves the image shown in an ImageView to a file in the background with FileUtil.saveImage and
 * reports the Uri to an optional SaveImageListener, logging an error when saving returns null.
 */
package com.taldavex.smarttrend.asynctask;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldavex.smarttrend.SaveImageListener;
import com.taldavex.smarttrend.util.FileUtil;
import com.taldavex.smarttrend.util.LogUtil;

public class ImageLoaderTask extends AsyncTask<ImageView, Void, Uri> {

    private SaveImageListener listener;
    private String fileName;

    public ImageLoaderTask(String fileName, SaveImageListener listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * ImageViewのファイル保存処理
     */
    @Override
    protected Uri doInBackground(ImageView... params) {
        // Only the first ImageView passed to execute is saved.
        ImageView imageView = params[0];
        return FileUtil.saveImage(imageView, fileName);
    }

    @Override
    protected void onPostExecute(Uri bmpUri) {
        // Unlike BitmapLoaderTask, this tolerates a null listener and still logs the failure.
        if (bmpUri != null) {
            if (listener != null) {
                listener.onSuccess(bmpUri);
            }
        } else {
            LogUtil.error(getClass(), "error save Image");
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
