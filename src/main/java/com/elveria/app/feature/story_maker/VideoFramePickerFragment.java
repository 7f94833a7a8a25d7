/*
 * Shows ten still frames, taken at evenly spaced times of the video at the "path" argument, in a
 * horizontal list over a screen capture from ImageUtils. Each frame is decoded on a background
 * thread with its own MediaMetadataRetriever and fades in when ready. Tapping a frame saves it to
 * a story file, reports its Uri through FrameListener.onFramePicked, then clicks the root view,
 * which reports onFrameTapped once the progress bar is hidden. Tapping the background while no
 * save is running reports only onFrameTapped.
 */
package com.elveria.app.feature.story_maker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.util.DividerItemDecoration;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageUtils;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.util.ArrayList;

public class VideoFramePickerFragment extends Fragment {

    @BindView(R.id.rv_frame_list)
    RecyclerView recyclerView;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.ll_content)
    LinearLayout linearLayout;

    String videoPath;
    Unbinder unbinder;

    /**
     * Must be set before any tap, because it is called without a null check.
     */
    FrameListener frameListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs a "path" argument; reading it here makes videoPath ready before
        // onViewCreated uses it.
        View view = inflater.inflate(R.layout.dialog_frame_picker, null);
        unbinder = ButterKnife.bind(this, view);
        videoPath = getArguments().getString("path");
        return view;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int padding = (int) CommonUtils.dpToPx(15, getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.HORIZONTAL, 0, padding, padding));
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);

        // The duration comes back as text in milliseconds and sets the spacing of the ten frames.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        recyclerView.setAdapter(new FrameAdapter(10, duration, videoPath));

        // Used as the root background only when a capture is returned.
        final Bitmap capture = ImageUtils.captureScreen(getContext());
        if (capture != null) {
            getView().setBackground(new BitmapDrawable(capture));
        }

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a frame is being saved, so a background tap cannot report during a
                // save.
                if (progressBar.getVisibility() != View.VISIBLE)
                    frameListener.onFrameTapped();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        volatile Integer frameCount = 0;
        ArrayList<Long> timestamps = new ArrayList<>();
        String videoPath;

        public FrameAdapter(Integer frameCount, Long duration, String path) {
            this.frameCount = frameCount;
            this.videoPath = path;
            fillTimestamps(duration);
        }

        // Spread the frame times evenly over the video, capped at its duration
        void fillTimestamps(Long duration) {
            Long time = 0L;
            for (int i = 0; i < frameCount; i++) {
                timestamps.add(time);
                // The step is duration / frameCount in integer division: 10000 ms over 10 frames
                // gives 0, 1000, … 9000, and 25 ms gives a step of 2 and times 0 to 18.
                time = time + duration / frameCount > duration ? duration : time + duration / frameCount;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Wrap-content with adjustViewBounds keeps each frame's aspect ratio, within the 250dp
            // width and 400dp height bounds.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth((int) CommonUtils.dpToPx(250, parent.getContext()));
            imageView.setMaxHeight((int) CommonUtils.dpToPx(400, parent.getContext()));
            return new RecyclerView.ViewHolder(imageView)  {};
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ImageView imageView = (ImageView) holder.itemView;
            // Starts transparent so a reused view shows nothing until its own frame fades in.
            imageView.setAlpha(0f);
            executeTask(new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadFrame(params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    showFrame((Bitmap) o);
                }

                protected Bitmap loadFrame(Object... params) {
                    Bitmap bitmap = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        // Timestamps are in milliseconds but getFrameAtTime takes microseconds, so
                        // 1000 ms becomes 1000000. The position is read from the holder when the
                        // task runs, not when it was bound.
                        bitmap = retriever.getFrameAtTime(timestamps.get(holder.getAdapterPosition()) * 1000);
                    } catch (Exception e) {
                        // Any failure leaves bitmap null, and showFrame then shows an empty image.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so each task frees its retriever even after a
                            // failed decode.
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return bitmap;
                }

                protected void showFrame(final Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    imageView.animate().alpha(1f).setDuration(200).start();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress bar shows and the content shrinks and fades while the
                            // bitmap is written.
                            progressBar.setVisibility(View.VISIBLE);
                            linearLayout.animate().scaleX(0.9f).scaleY(0.9f).alpha(0f).setDuration(300).start();
                            String path = StoryMakerUtil.createStoryFilePath(getContext(), "_selected.jpg");
                            // PNG is lossless, so the quality value 100 has no effect on it.
                            ImageUtils.saveBitmap(Bitmap.CompressFormat.PNG, 100, bitmap, path, new ImageUtils.OnImageSavedListener() {
                                @Override
                                public void onSaved(String path) {
                                    // getView() is null once the view is destroyed, and then
                                    // nothing is reported.
                                    if (getView() != null) {
                                        // Hidden before performClick so the root listener passes
                                        // its progress check and reports onFrameTapped after
                                        // onFramePicked.
                                        progressBar.setVisibility(View.GONE);
                                        Uri uri = Uri.fromFile(new File(path));
                                        frameListener.onFramePicked(uri);
                                        getView().performClick();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameCount;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        void executeTask(AsyncTask task) {
            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named
            // to decode frames in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * onFramePicked receives a file Uri of the saved frame. onFrameTapped reports a background
     * tap, or the click that follows a pick.
     */
    public interface FrameListener {
        void onFrameTapped();

        void onFramePicked(Uri framePath);
    }
}
