/*
 * Downloads a file by URL in the background, saves it with FileUtil and, if the Context is still
 * reachable, broadcasts a media-scan request so the file is indexed. The Context is held only
 * weakly, and the finished task reports nothing to its caller.
 */
package com.taldavex.smarttrend.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.taldavex.smarttrend.util.Bytes;
import com.taldavex.smarttrend.util.FileUtil;
import com.taldavex.smarttrend.util.HttpLib;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FileLoaderTask extends AsyncTask<String, Void, File> {

    /**
     * Held weakly so that a running download does not keep the Context alive; get() may return
     * null by the time doInBackground runs.
     */
    private WeakReference<Context> context;

    public FileLoaderTask(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(String... params) {
        File file = null;
        // Only the first argument is read as the URL.
        String url = params[0];
        try {
            Bytes bytes = HttpLib.requestBinaryFile(url);

            file = FileUtil.saveBinaryFile(context.get(), bytes.getBytes(), bytes.getFileName());
            // アルバムに登録. Once the Context is collected the saved file is not scanned.
            Context current = context.get();
            if (file != null && current != null) {
                Uri contentUri = Uri.fromFile(file);
                // Broadcasting the file Uri asks the media scanner to add the saved file to the
                // device's media store.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        contentUri);
                current.sendBroadcast(mediaScanIntent);
            }
        } catch (IOException e) {
            LogUtil.error(getClass(), e.toString());
        }
        // Null when the download or save fails; onPostExecute does not use the value.
        return file;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

    }
}
