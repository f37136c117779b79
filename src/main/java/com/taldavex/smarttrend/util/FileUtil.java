/*
 * Reads and writes app-private files as text or serialized objects, and saves images and byte
 * arrays to external storage. The text and object methods go through the Context's private file
 * storage, log failures through LogUtil and return null or do nothing instead of throwing.
 * saveImage hands an ImageView's bitmap to saveBitmap, which writes a PNG into the public
 * Downloads directory that deleteDownloadsFile also works on. saveBinaryFile writes under the
 * external storage root and, unlike the others, lets IOException reach the caller.
 */
package com.taldavex.smarttrend.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ファイル関連ユーティリティクラス
 *
 */
public class FileUtil {


    /**
     * Overwrites any existing file of that name. str.getBytes() uses the platform default charset,
     * and any exception, including one from a null str, is only logged.
     */
    public static void writeFile(Context context, String file_name, String str){
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            fos.write(str.getBytes());
            // The finally block closes fos again, which covers the path where write throws before
            // this close runs.
            fos.close();
        }catch(Exception e){
            LogUtil.error(FileUtil.class, e.getMessage());
        }finally{
            if( null != fos ){
                try{
                    fos.close();
                }catch(Exception e){
                    LogUtil.error(FileUtil.class, e.getMessage());
                }
            }
        }
    }

    /**
     * ファイル読み込み(テキストファイル)<br>
     * @param context
     * コンテキスト
     * @param file_name
     * ファイル名
     * @return String型
     */
    public static String readFile(Context context, String file_name){
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(file_name);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            StringBuffer stringBuffer = new StringBuffer();
            String lineBuffer;
            // Lines are joined with no separator, so line breaks are lost: a file holding "a\nb"
            // reads back as "ab".
            while( (lineBuffer = bufferedReader.readLine()) != null ) {
                stringBuffer.append( lineBuffer );
            }
            return stringBuffer.toString();
        }catch(Exception e){
            LogUtil.error(FileUtil.class, e.getMessage());
        }finally{
            if( null != fis ){
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.error(FileUtil.class, e.getMessage());
                }
            }
        }
        // Reached only when opening or reading threw, for example on a missing file, so null means
        // failure while an empty file gives "".
        return null;
    }

    /**
     * オブジェクトをファイルにシリアライズ<br>
     * @param context
     * コンテキスト
     * @param file_name
     * ファイル名
     * @param t
     * オブジェクト
     */
    public static <T extends Serializable> void writeObj(Context context, String file_name, T t) {
        // Every object reachable from t must be serializable; a NotSerializableException is an
        // IOException, so it is only logged and may leave a partly written file.
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(t);
            oos.close();
        } catch (FileNotFoundException e) {
            LogUtil.error(FileUtil.class, e.toString());
        } catch (IOException e) {
            LogUtil.error(FileUtil.class, e.toString());
        } finally {
            if( null != fos ){
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.error(FileUtil.class, e.toString());
                }
            }
        }
    }

    /**
     * ファイルからシリアライズされたオブジェクトを読み込む<br>
     * @param context
     * コンテキスト
     * @param file_name
     * ファイル名
     */
    public static <T extends Serializable> T readObj(Context context, String file_name) {
        FileInputStream fis = null;
        T object = null;
        try {
            fis = context.openFileInput(file_name);
            ObjectInputStream ois = new ObjectInputStream( fis );
            // ファイルからインスタンスを取得
            object = (T) ois.readObject();
            ois.close();
        } catch (IOException e) {
            LogUtil.error(FileUtil.class, e.toString());
        } catch (ClassNotFoundException e) {
            LogUtil.error(FileUtil.class, e.toString());
        } finally {
            if( null != fis ){
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.error(FileUtil.class, e.toString());
                }
            }
        }
        // Null when the file is missing, unreadable or holds a class that cannot be found.
        return object;
    }

    /**
     * ImageViewに設定したイメージを保存します
     *
     * @param image_view 保存したいビュー
     * @param file_name 保存するファイル名
     */
    public static Uri saveImage(ImageView image_view, String file_name) {
        Uri uri = null;
        Drawable drawable = image_view.getDrawable();
        // Only BitmapDrawable content can be saved; any other drawable or no drawable returns
        // null.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) image_view.getDrawable()).getBitmap();
            uri = saveBitmap(bmp, file_name);
        }
        return uri;
    }

    /**
     * BitmapをSDカードに保存します
     *
     * @param bitmap 保存するBitmap
     * @param file_name 保存するファイル名
     * @return 生成されたURI
     */
    public static Uri saveBitmap(Bitmap bitmap, String file_name) {

        if (bitmap == null) { return null; }

        Uri uri = null;
        try {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file_name);
            // Creates the Downloads directory if needed; the result of mkdirs is ignored.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            uri = Uri.fromFile(f);
        } catch (IOException e) {
            // On failure the method returns null.
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * 動画のバイナリファイルを保存する
     *
     * @param context {@link Context}
     * @param fileName 保存ファイル名
     * @return 保存したファイル
     */
    public static File saveBinaryFile(Context context, byte[] bytes, String fileName) throws IOException {

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The file ends up at the storage root plus "/SmartTrend_Videos/" plus fileName.
        String videoDir = rootPath + "/SmartTrend_Videos";
        File file = new File(videoDir, fileName);

        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // try/finally closes the stream even when write or flush throws, and the exception still
        // propagates.
        try {
            out.write(bytes);

            out.flush();
        } finally {
            out.close();
        }

        return file;
    }


    /**
     * ダウンロードフォルダのファイルを削除する
     *
     * @param fileName ファイル名
     * @return 削除結果
     */
    public static boolean deleteDownloadsFile(String fileName) {
        boolean result = false;
        if (fileName != null) {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            // A null name or a missing file both give false, so false does not tell them apart
            // from a failed delete.
            if (f.exists()) {
                result = f.delete();
            }
        }
        return result;
    }


}
