/*
 * Shows one Instagram media item in a RecyclerView: row 0 is a header with the image or video, the
 * like and comment counts, and the liked state, and each later row is one comment. newInstance
 * stores the Data in the arguments, onCreate reads it back, and onCreateView builds the adapter
 * over it; onResume then rebinds every row. When the header holder is built, it stores its
 * ImageView in the fragment's detailImage, which the image share and save paths pass to
 * ImageLoaderTask. The share and save buttons branch on isVideo(): videos are downloaded by
 * FileLoaderTask, and images are written by ImageLoaderTask.
 */
package com.taldavex.smarttrend.fragment.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SaveImageListener;
import com.taldavex.smarttrend.asynctask.FileLoaderTask;
import com.taldavex.smarttrend.asynctask.ImageLoaderTask;
import com.taldavex.smarttrend.model.instagram.Comment;
import com.taldavex.smarttrend.model.instagram.Data;
import com.taldavex.smarttrend.model.instagram.Video;
import com.taldavex.smarttrend.model.instagram.VideoType;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.ToastUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MediaDetail extends Fragment {
    /**
     * The media being shown, read from the arguments in onCreate. The same object is handed to the
     * adapter, so header binding through this field and comment binding through dataSource read
     * one instance.
     */
    private Data data;
    /**
     * Shared by shareImage and saveImage, so neither starts a new image task while the last one
     * stored here is still RUNNING.
     */
    private ImageLoaderTask imageLoader;
    /**
     * Shared by shareVideo and saveVideo in the same way: a tap is ignored while the last video
     * task stored here is RUNNING.
     */
    private FileLoaderTask videoLoader;
    private RecyclerView recyclerView;
    /**
     * Only shareImage assigns this, with a millisecond-timestamped .png name.
     */
    private String fileName;
    private static final int REQUEST_SHARE_INTENT = 100;
    /**
     * Stays null until a HeaderViewHolder is constructed, because only that constructor assigns
     * it.
     */
    private ImageView detailImage;
    /**
     * Presents one header row followed by one row per comment, so every comment index is its
     * adapter position minus one.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Data dataSource;
        public static final int VIEW_TYPE_DATA = 0;
        public static final int VIEW_TYPE_HEADER = 1;

        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected Data item;
            protected ImageView profileImage;
            protected TextView nameText;
            protected TextView commentText;

            public DataViewHolder(View itemView) {
                super(itemView);
                this.profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
                this.nameText = (TextView) itemView.findViewById(R.id.text2);
                this.commentText = (TextView) itemView.findViewById(R.id.comment);
                // Tapping a comment row only logs.
                itemView.setOnClickListener(this);
            }

            public Data getItem() {
                return item;
            }

            @Override
            public void onClick(View v) {
                LogUtil.debug(getClass(), "onClick");
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
            protected ImageView imageView;
            protected VideoView videoView;
            protected ImageView playImage;
            protected ImageView likeImage;
            protected TextView likeNumText;
            protected TextView commentNumText;
            protected FrameLayout placeholder;
            protected ImageView pauseImage;
            /**
             * Playback position in milliseconds, taken when a touch pauses the video. The pause
             * button resumes only while this is above zero, and a fresh play resets it to 0.
             */
            protected int seekPosition;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                LogUtil.debug(getClass(), "HeaderViewHolder()");
                imageView = (ImageView) itemView.findViewById(R.id.postImage);
                videoView = (VideoView) itemView.findViewById(R.id.videoView);
                playImage = (ImageView) itemView.findViewById(R.id.playImage);
                likeImage = (ImageView) itemView.findViewById(R.id.likeImage);
                likeNumText = (TextView) itemView.findViewById(R.id.likeNumText);
                commentNumText = (TextView) itemView.findViewById(R.id.commentNumText);
                placeholder = (FrameLayout) itemView.findViewById(R.id.placeholder);
                pauseImage = (ImageView) itemView.findViewById(R.id.pauseImage);

                // Lets the fragment's share and save actions reach the header image without going
                // through the adapter.
                detailImage = imageView;
                seekPosition = 0;

                playImage.setOnClickListener(this);
                // A touch on the video pauses it in onTouch; play and resume go through the two
                // buttons.
                videoView.setOnTouchListener(this);
                pauseImage.setOnClickListener(this);
                // Keeps RecyclerView from pooling and rebinding this holder elsewhere, so its
                // VideoView, seekPosition and the detailImage reference stay tied to one header.
                setIsRecyclable(false);
            }

            @Override
            public void onClick(View v) {
                LogUtil.debug(getClass(), "onClick");

                // The play button has two cases. If the VideoView is already visible, a video was
                // played before, for example after onCompletion showed the button again, so
                // playback restarts from 0. Otherwise playVideo sets up the first playback.
                switch (v.getId()) {
                    case R.id.playImage:
                        LogUtil.debug(getClass(), "再生開始");
                        if (videoView.getVisibility() == View.VISIBLE) {
                            seekPosition = 0;
                            videoView.seekTo(seekPosition);
                            videoView.start();
                            playImage.setVisibility(View.GONE);
                        } else {
                            playVideo();
                        }
                        break;
                    case R.id.pauseImage:
                        // Resumes only after onTouch recorded a position. For example, pausing at
                        // 3500 ms stores 3500 and shows pauseImage; a tap then hides it and
                        // start() continues.
                        if (seekPosition > 0) {
                            LogUtil.debug(getClass(), "途中から再生");
                            pauseImage.setVisibility(View.GONE);
                            videoView.start();
                        }
                        break;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView.getVisibility() == View.VISIBLE) {
                    if (videoView.isPlaying()) {
                        LogUtil.debug(getClass(), "停止");
                        seekPosition = videoView.getCurrentPosition();
                        videoView.pause();
                        pauseImage.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }

            /**
             * Does nothing for non-video media. It hides the still image and shows the VideoView
             * with a placeholder over it; the placeholder stays until onPrepared reports that the
             * stream is ready.
             */
            private void playVideo() {
                if (dataSource.isVideo()) {
                    playImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);

                    LogUtil.debug(getClass(), "ビデオ再生");
                    // Streams the LOW_BANDWIDTH variant, the same one the download tasks fetch.
                    Video video = dataSource.getVideo(VideoType.LOW_BANDWIDTH);
                    LogUtil.debug(getClass(), "url :" + video.getUrl());
                    videoView.setVideoURI(Uri.parse(video.getUrl()));
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            LogUtil.debug(getClass(), "onPrepared");
                            placeholder.setVisibility(View.GONE);
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Shows the play button again. Because the VideoView stays visible,
                            // the next tap takes the restart-from-zero branch in onClick.
                            playImage.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        public RecyclerAdapter(Data data) {
            dataSource = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // レイアウトファイルからViewを構築する
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    final View headerView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_media_detail_list_header, parent, false);
                    holder = new HeaderViewHolder(headerView);
                    break;
                case VIEW_TYPE_DATA:
                default:
                    final View dataView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_media_detail_list_item, parent, false);
                    holder = new DataViewHolder(dataView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header reads the outer data field instead of dataSource. These are the same
            // object when the adapter comes from onCreateView.
            if (isHeader(position)) {
                LogUtil.debug(getClass(), "position : " + position);
                // Loads the "standard_resolution" image, fitted to the view. RGB_565 uses 2 bytes
                // per pixel instead of 4, and tagging with the activity groups these requests
                // under one Picasso tag. Both callbacks are empty.
                Picasso.with(getActivity()).load(data.getImages().get("standard_resolution").getUrl())
                        .fit()
                        .placeholder(ContextCompat.getDrawable(getActivity(), R.drawable.empty_640_640))
                        .config(Bitmap.Config.RGB_565)
                        .tag(getActivity())
                        .into(((HeaderViewHolder) holder).imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                ((HeaderViewHolder) holder).likeNumText.setText(
                        getActivity().getString(R.string.instagram_like_label, data.getLikes().getCount()));
                ((HeaderViewHolder) holder).commentNumText.setText(
                        getActivity().getString(R.string.instagram_comment_label, data.getComments().getCount()));
                if (data.isUserHasLiked()) {
                    ((HeaderViewHolder) holder).likeImage.setImageResource(R.drawable.heart_on);
                } else {
                    ((HeaderViewHolder) holder).likeImage.setImageResource(R.drawable.heart);
                }
                // INVISIBLE rather than GONE keeps the play button's layout space for non-video
                // media.
                if (data.isVideo()) {
                    LogUtil.debug(getClass(), "visible video");
                    ((HeaderViewHolder) holder).playImage.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.debug(getClass(), "invisible video");
                    ((HeaderViewHolder) holder).playImage.setVisibility(View.INVISIBLE);
                }

            } else {
                // Shifts past the header: position 1 maps to comment 0, position 3 to comment 2.
                Comment comment = dataSource.getComments().getDatas().get(position - 1);
                ((DataViewHolder) holder).nameText.setText(comment.getFrom().getUserName());
                ((DataViewHolder) holder).commentText.setText(comment.getText());
                Picasso.with(getActivity()).load(comment.getFrom().getProfilePicture())
                        .config(Bitmap.Config.RGB_565)
                        .tag(getActivity())
                        .into(((DataViewHolder) holder).profileImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }

        /**
         * Empties the comment list inside the shared Data object itself, so the fragment's data
         * also loses its comments and getItemCount drops to 1.
         */
        public void clear() {
            if (dataSource != null) {
                dataSource.getComments().getDatas().clear();
            }
        }

        /**
         * With 3 comments this returns 4: the header plus 3 comment rows.
         */
        @Override
        public int getItemCount() {
            // ヘッダー分 + 1
            return dataSource.getComments().getDatas().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_DATA;
        }

        private boolean isHeader(int position) {
            return position == 0;
        }
    }

    /**
     * An empty public constructor lets the system recreate the fragment; newInstance is the path
     * that also supplies the media.
     */
    public MediaDetail() {
    }

    /**
     * The media is kept in the arguments Bundle, so a fragment the system recreates has it too.
     */
    public static MediaDetail newInstance(Data data) {
        MediaDetail fragment = new MediaDetail();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug(getClass(), "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(getClass(), "OnCreate");
        // Relies on the fragment having been created through newInstance; without arguments,
        // getArguments() returns null here.
        data = (Data) getArguments().getSerializable("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(getClass(), "onCreateView");
        final View view = inflater.inflate(R.layout.fragment_media_detail, container, false);
        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia();
            }
        });

        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedia();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same Data instance that the share and save methods use.
        recyclerView.setAdapter(new RecyclerAdapter(data));

        return view;
    }

    private void shareMedia() {
        if (data.isVideo()) {
            shareVideo();
        } else {
            shareImage();
        }
    }

    private void shareVideo() {
        // Starts a download only when no earlier video task from this fragment is still running;
        // otherwise the tap is dropped silently.
        if (videoLoader == null || videoLoader.getStatus() != AsyncTask.Status.RUNNING) {
            videoLoader = new FileLoaderTask(getActivity()) {
                @Override
                protected void onPostExecute(final File result) {
                    if (result != null) {
                        // The download finishes asynchronously, so it checks that the fragment is
                        // still attached before using getActivity() or starting the chooser.
                        if (isAdded()) {
                            ToastUtil.showToastShort(getActivity(), R.string.success_download_video);
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            // Shares the downloaded file through a file Uri, with a generic video
                            // MIME type.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                            startActivityForResult(
                                    Intent.createChooser(shareIntent, getString(R.string.share_video)),
                                    REQUEST_SHARE_INTENT);
                        }
                    } else {
                        if (isAdded()) {
                            ToastUtil.showToastShort(getActivity(), R.string.error_share_video);
                        }
                    }

                }
            };
            // The task receives the LOW_BANDWIDTH video URL as its single argument.
            videoLoader.execute(data.getVideo(VideoType.LOW_BANDWIDTH).getUrl());
        }
    }

    private void shareImage() {
        if (imageLoader == null || imageLoader.getStatus() != AsyncTask.Status.RUNNING) {
            // The timestamp makes each share use a new .png name, for example
            // share_image_1700000000000.png.
            fileName = "share_image_" + System.currentTimeMillis() + ".png";
            imageLoader = new ImageLoaderTask(fileName, new SaveImageListener() {
                @Override
                public void onSuccess(Uri uri) {
                    if (!isAdded()) {
                        return;
                    }
                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Sends the owner's user name and the post link as text alongside the image
                    // stream.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, data.getUser().getUserName() + " " + data.getLink());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(shareIntent, getString(R.string.share_image)),
                            REQUEST_SHARE_INTENT);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        ToastUtil.showToastShort(getActivity(), R.string.error_share_image);
                    }
                }
            });
            // Hands over the header ImageView, so the image shared is whatever that view currently
            // shows.
            imageLoader.execute(detailImage);
        }
    }

    private void saveMedia() {
        if (data.isVideo()) {
            saveVideo();
        } else {
            saveImage();
        }
    }

    private void saveVideo() {
        if (videoLoader == null || videoLoader.getStatus() != AsyncTask.Status.RUNNING) {
            videoLoader = new FileLoaderTask(getActivity()) {
                @Override
                protected void onPostExecute(final File result) {
                    // When the fragment is detached, both branches end without a toast, because
                    // the else branch checks isAdded() again.
                    if (result != null && isAdded()) {
                        ToastUtil.showToastShort(getActivity(), R.string.success_download_video);
                    } else {
                        if (isAdded()) {
                            ToastUtil.showToastShort(getActivity(), R.string.error_download_video);
                        }
                    }
                }
            };
            videoLoader.execute(data.getVideo(VideoType.LOW_BANDWIDTH).getUrl());
        }
    }

    private void saveImage() {
        if (imageLoader == null || imageLoader.getStatus() != AsyncTask.Status.RUNNING) {
            // Saves under a timestamped .jpg name with the same share_image_ prefix used for
            // sharing.
            imageLoader = new ImageLoaderTask("share_image_" + System.currentTimeMillis() + ".jpg", new SaveImageListener() {
                @Override
                public void onSuccess(Uri uri) {
                    if (isAdded()) {
                        ToastUtil.showToastShort(getActivity(), R.string.success_share_image);
                    } else {
                        // The warning says that the earlier fragment had already been detached
                        // when the task finished.
                        LogUtil.warn(getClass(), "前のフラグメントは一度Detachされた");
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        ToastUtil.showToastShort(getActivity(), R.string.error_share_image);
                    } else {
                        LogUtil.warn(getClass(), "前のフラグメントは一度Detachされた");
                    }
                }
            });
            imageLoader.execute(detailImage);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug(getClass(), "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(getClass(), "onResume");
        // Rebinds every row on each resume, which reloads the header image through Picasso and
        // refreshes the counts and the liked state.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(getClass(), "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug(getClass(), "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(getClass(), "onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(getClass(), "onDestroy");
    }
}
