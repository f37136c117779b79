/*
 * Shows one image and offers two buttons that hand the displayed ImageView to ImageLoaderTask
 * along with a file name: after a share, a chooser opens with an ACTION_SEND intent carrying the
 * returned Uri and the text, and after a save, only a toast is shown. Both buttons share the
 * saveTask field, so a press is ignored while the previous task is still running. The share file
 * name is stored in fileName so onActivityResult can delete that file when the chooser comes back
 * cancelled. The callbacks check isAdded before using the activity, because a task can finish
 * after the fragment is detached.
 */
package com.taldavex.smarttrend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldavex.smarttrend.asynctask.ImageLoaderTask;
import com.taldavex.smarttrend.util.FileUtil;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.ToastUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Image Detailフラグメント
 */
public class ImageDetail extends Fragment {
    /**
     * Request code passed with the share chooser; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int REQUEST_SHARE_INTENT = 100;

    private String imageUrl;
    private ImageView detailImage;
    private String shareText;
    /**
     * Set only by the share button and read in onActivityResult, so it always names the most
     * recent share file.
     */
    private String fileName;
    /**
     * Last task started by either button; the buttons read it to prevent overlapping saves.
     */
    private ImageLoaderTask saveTask;

    /**
     * Builds the fragment for one image. shareText is sent along with the image, with every
     * occurrence of imageUrl removed from it. Both are kept in the arguments, so a fragment the
     * system recreates has them too.
     */
    public static ImageDetail newInstance(String shareText, String imageUrl) {
        ImageDetail fragment = new ImageDetail();
        Bundle args = new Bundle();
        args.putString("shareText", shareText);
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        // Arguments exist only when the fragment is built through newInstance; without them
        // getArguments() returns null and these calls throw.
        shareText = getArguments().getString("shareText");
        imageUrl = getArguments().getString("imageUrl");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_image_detail, container, false);

        // 画像共有ボタン
        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task starts when none has been created yet or the last one is pending or
                // finished. A double tap during a save therefore starts one task, not two.
                if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // 保存用ファイル名
                    fileName = "share_image_" + System.currentTimeMillis() + ".jpg";
                    SaveImageListener listener = new SaveImageListener() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // The task may complete after the fragment has left its activity, and
                            // starting an activity then would fail.
                            if (!isAdded()) {
                                return;
                            }

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(android.content.Intent.ACTION_SEND);
                            // Every occurrence of the image URL is stripped from the text. For
                            // example, if shareText is "cats Title URL" and imageUrl is "URL", the
                            // result is "cats Title ", and the image itself travels as
                            // EXTRA_STREAM.
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText.replace(imageUrl, ""));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.setType("image/*");

                            // The chooser is started for a result so that a cancelled share
                            // reaches onActivityResult with REQUEST_SHARE_INTENT.
                            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_image)), REQUEST_SHARE_INTENT);

                        }

                        @Override
                        public void onError() {
                            // Fragment自体がdetachされてる時にgetActivity()を実行するとnullPointerException発生
                            if (isAdded()) {
                                ToastUtil.showToastShort(getActivity(), R.string.error_share_image);
                            }
                        }
                    };
                    saveTask = new ImageLoaderTask(fileName, listener);
                    // The task receives the view, not the URL; detailImage is already assigned,
                    // since clicks can only arrive after onCreateView has returned.
                    saveTask.execute(detailImage);
                }
            }
        });

        // 画像保存ボタン
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
                    SaveImageListener listener = new SaveImageListener() {
                        @Override
                        public void onSuccess(Uri uri) {
                            if (isAdded()) {
                                ToastUtil.showToastShort(getActivity(), R.string.success_share_image);
                            }
                        }

                        @Override
                        public void onError() {

                            if (isAdded()) {
                                ToastUtil.showToastShort(getActivity(), R.string.error_share_image);
                            }
                        }
                    };
                    // Uses the same naming pattern as sharing, but the name is not stored in
                    // fileName, so onActivityResult never deletes a saved file.
                    saveTask = new ImageLoaderTask("share_image_" + System.currentTimeMillis() + ".jpg", listener);
                    saveTask.execute(detailImage);
                }
            }
        });

        // Assigned after the listeners are set up, which is enough because they read the field
        // only when clicked.
        detailImage = (ImageView) view.findViewById(R.id.detailImage);

        // Scales the image to fit inside the view and shows no_image if loading fails; the
        // activity tag groups this request with others made for the same activity.
        Picasso.with(getActivity()).load(imageUrl)
                .fit().centerInside()
                .error(R.drawable.no_image)
                .fit()
                // ARGB_8888は多くのメモリを使う→RGB_565の方がメモリを使用しない、ただしブロックノイズが見られる
                .config(Bitmap.Config.RGB_565)
                .tag(getActivity()).into(detailImage,
                new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE_INTENT) {
            // Only a cancelled chooser triggers deletion; any other result code leaves the file in
            // place.
            if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.debug(getClass(), "画像Shareがキャンセルされた");
                // fileName stays null until the share button has been pressed at least once.
                if (fileName != null) {
                    boolean delete = FileUtil.deleteDownloadsFile(fileName); // 本来共有するのに用いたファイル名を取得すべき
                    LogUtil.debug(getClass(), "delete is " + " " + delete);
                }
            }
        }
    }
}
