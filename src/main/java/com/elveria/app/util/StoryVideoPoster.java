/*
 * Posts a video story through a resumable chain of network calls, with one local video file and no
 * content entries. The constructor adds the cover text and the sizes of existing cover and video
 * files into totalSize for the progress bar. start shows an UploadDialogFragment whose onStart and
 * onRetry call advance. advance runs one step per call: create story, create cover record, upload
 * cover, upload video, publish. It picks the step from the saved storyId, coverId and upload
 * flags, and each success calls it again. Publishing may be followed by a Facebook share, and
 * finishSuccess sets the flag that makes closing the dialog report onFinished instead of
 * onAborted.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.view.UploadDialogFragment;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ProgressRequestBody;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.io.File;

import retrofit2.Call;

public class StoryVideoPoster {
    /**
     * Empty until createStory returns an id; a non-empty id passed in skips the creation step.
     */
    String storyId;

    /**
     * createStoryCover fills coverId and uploadStoryCover sets isUploaded; advance uses both to
     * skip cover steps already done.
     */
    public static class StoryCover {
        public String text;
        public String coverId;
        public String coverPath;
        public boolean isUploaded;
    }

    Activity activity;

    String title;

    String description;

    StoryCover cover;

    /**
     * Local file sent by uploadVideo. When it is empty, the video step is skipped and the story is
     * published without it.
     */
    String videoPath;

    boolean isSecret;
    boolean commentsDisabled;
    boolean allowSharing;
    boolean notifyFriends;
    boolean pinToProfile;

    /**
     * Category and subcategory are sent both when the story is created and when it is published.
     */
    String category;
    String subcategory;
    String location;

    UploadDialogFragment progressDialog;

    VideoStoryPostListener listener;

    /**
     * Request in flight, replaced by each step, so the dialog's onCancel stops the current one.
     */
    Call uploadCall;
    long totalSize;
    /**
     * Only finishSuccess sets this; onClose uses it to report onFinished or onAborted.
     */
    boolean succeeded;
    CallbackManager callbackManager;

    public StoryVideoPoster(Activity activity, String storyId, StoryCover cover, String videoPath,
                            String title, String description, boolean isSecret, boolean commentsDisabled, boolean allowSharing,
                            String category, String subcategory,
                            boolean notifyFriends, boolean pinToProfile, String location) {
        this.activity = activity;
        this.storyId = storyId;
        this.isSecret = isSecret;
        this.commentsDisabled = commentsDisabled;
        this.allowSharing = allowSharing;
        this.cover = cover;
        this.videoPath = videoPath;
        this.description = description;
        this.category = category;
        this.subcategory = subcategory;
        this.title = title;
        this.notifyFriends = notifyFriends;
        this.pinToProfile = pinToProfile;
        this.location = location;

        // Empty cover text becomes a single space in the caller's StoryCover. Non-empty text adds
        // its byte length in the default charset to totalSize.
        if(!TextUtils.isEmpty(cover.text)) {
            totalSize += cover.text.getBytes().length;
        } else {
            cover.text = " ";
        }

        if (!TextUtils.isEmpty(cover.coverPath)) {
            File pic = new File(cover.coverPath);
            if(pic != null && pic.exists()) {
                totalSize += pic.length();
            }
        }

        // Only a video that exists on disk adds to totalSize. For example, a 4000-byte cover image
        // and a 96000-byte video give 100000 plus the text bytes.
        if(!TextUtils.isEmpty(videoPath)) {
            File video = new File(videoPath);
            if(video != null && video.exists()) {
                totalSize += video.length();
            }
        }
    }

    /**
     * Requires an AppCompatActivity for the dialog's fragment manager. The first network step
     * starts only when the dialog calls onStart.
     */
    public void start(VideoStoryPostListener videoStoryPostListener) {
        this.listener = videoStoryPostListener;

        progressDialog = new UploadDialogFragment();
        progressDialog.setListener(new UploadDialogFragment.UploadListener() {
            @Override
            public void onClose() {
                if (succeeded) {
                    listener.onFinished();
                } else {
                    listener.onAborted();
                }
            }

            // Retry resumes at the first unfinished step, since advance reads the saved state.
            @Override
            public void onRetry() {
                advance();
            }

            @Override
            public void onStart() {
                advance();
            }

            // Only stops the current request; no state changes, so a retry repeats that step.
            @Override
            public void onCancel() {
                if(uploadCall != null) {
                    uploadCall.cancel();
                }
            }
        });
        progressDialog.show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * The order of the checks sequences the post: story, cover record (created even without a
     * cover file), cover upload, video upload, publish. Each success callback calls advance again,
     * so completed steps fall through.
     */
    private void advance() {
        if (TextUtils.isEmpty(storyId)) {
            createStory();
        } else if (TextUtils.isEmpty(cover.coverId)) {
            createStoryCover();
        } else if (!TextUtils.isEmpty(cover.coverPath) && !cover.isUploaded) {
            uploadStoryCover();
        } else if (!TextUtils.isEmpty(videoPath) && !videoUploaded) {
            uploadVideo();
        } else {
            publishStory();
        }
    }

    /**
     * Creates the story with cover text, title, settings, category and subcategory, but no content
     * and pin set to false. The returned id becomes storyId.
     */
    private void createStory() {
        progressDialog.setMessage("Creating story");

        uploadCall = ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), null, cover.text, null,
                isSecret, title, null, null, null,
                !commentsDisabled, allowSharing, category, subcategory, notifyFriends, false, location, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        storyId = result.value.id;
                        advance();
                    }

                    // A blocking error according to ErrorHandler.hasError closes the dialog and
                    // ends the run. Any other error is shown in the dialog, where retry repeats
                    // this step.
                    @Override
                    public void onError(String[] errors, Throwable th) {
                        if(ErrorHandler.hasError(errors)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, th);
                        } else {
                            progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, th));
                        }
                    }
                });
    }

    private void createStoryCover() {
        progressDialog.setMessage("Creating story cover");

        // Record named image_0 with no id. Its returned id is the upload target for the cover and
        // is sent as the cover id on publish.
        uploadCall = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, "image_0", null, null,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        cover.coverId = result.value.id;
                        advance();
                    }

                    @Override
                    public void onError(String[] errors, Throwable th) {
                        if(ErrorHandler.hasError(errors)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, th);
                        } else {
                            progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, th));
                        }
                    }
                });
    }

    /**
     * uploadedBytes tracks only the current upload and totalUploadedBytes all of them. An upload
     * error subtracts the current share, so a retried upload is not counted twice.
     */
    long uploadedBytes;
    long totalUploadedBytes;

    private void uploadStoryCover() {
        progressDialog.setMessage("Uploading story cover");
        uploadedBytes = 0;

        File pic = new File(cover.coverPath);
        uploadCall = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, pic, cover.coverId, new VideoUploadProgressListener(), new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                cover.isUploaded = true;
                advance();
            }

            @Override
            public void onError(String[] errors, Throwable th) {
                totalUploadedBytes -= uploadedBytes;
                if(ErrorHandler.hasError(errors)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, th);
                } else {
                    progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, th));
                }
            }
        });
    }

    /**
     * Set on a successful video upload; advance then goes on to publish.
     */
    boolean videoUploaded;
    /**
     * A non-blocking error keeps the chain on this step: the dialog shows it, and retry sends the
     * whole video again with uploadedBytes reset.
     */
    private void uploadVideo() {
        progressDialog.setMessage("Uploading video");

        uploadedBytes = 0;

        File video = new File(videoPath);

        uploadCall = ApiRepository.getInstance().uploadVideo(AppInfo.getId(), video, storyId, new VideoUploadProgressListener(),
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        videoUploaded = true;
                        advance();
                    }

                    @Override
                    public void onError(String[] errors, Throwable th) {
                        totalUploadedBytes -= uploadedBytes;
                        if(ErrorHandler.hasError(errors)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, th);
                        } else {
                            progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, th));
                        }
                    }
                });
    }

    /**
     * Adds each reported amount to both counters and posts the percentage update to the main
     * looper, where the dialog is changed.
     */
    class VideoUploadProgressListener implements ProgressRequestBody.ProgressListener {
        @Override
        public void onProgress(final int id, final long uploaded, final long total) {
            uploadedBytes += uploaded;
            totalUploadedBytes += uploaded;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: 30000 of 120000 bytes gives 25. Above 100 the value is clamped
                        // and the message becomes Please wait. A zero totalSize yields infinity,
                        // which is clamped, or NaN for 0/0, which is cast to 0.
                        int temp = (int) (((float) totalUploadedBytes / (float) totalSize) * 100.0f);
                        if(temp > 100) {
                            progressDialog.setMessage("Please wait");
                            temp = 100;
                        }
                        progressDialog.setProgress(temp);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Final save of the existing story with the cover id, description, schedule value now,
     * pinToProfile and null content. The video is not referenced here, only the storyId it was
     * uploaded to.
     */
    private void publishStory() {
        progressDialog.setMessage("Publishing story");

        uploadCall = ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), storyId, cover.text, null, isSecret,
                title, "now", cover.coverId, description, !commentsDisabled, allowSharing,
                category, subcategory, notifyFriends, pinToProfile, location, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        onPublished();
                    }

                    @Override
                    public void onError(String[] errors, Throwable th) {
                        if(ErrorHandler.hasError(errors)) {
                            if(progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, th);
                        } else {
                            progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, th));
                        }
                    }
                });
    }

    /**
     * Fills the bar, spins the dialog and shares to Facebook only when connected; otherwise it
     * finishes at once.
     */
    private void onPublished() {
        progressDialog.setProgress(100L);

        progressDialog.setSpinning(true);

        if(ErrorHandler.isFacebookConnected()) {
            shareToFacebook();
        } else {
            finishSuccess();
        }
    }

    /**
     * Must be set before publishing completes to reach the share call; otherwise null is passed.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Success, cancel and error each show a message, wait 1500 ms and finish successfully, so the
     * share result never makes the post fail.
     */
    private void shareToFacebook() {
        progressDialog.setMessage("Sharing to facebook...");
        ErrorHandler.shareStoryToFacebook(activity, storyId, callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object obj) {
                onShareResult((Sharer.Result) obj);
            }

            public void onShareResult(Sharer.Result result) {
                showShareMessage("Facebook sharing success...");
            }

            @Override
            public void onCancel() {
                showShareMessage("Facebook sharing canceled...");
            }

            @Override
            public void onError(FacebookException facebookException) {
                showShareMessage("Facebook sharing failed...");
            }

            void showShareMessage(String msg) {
                progressDialog.setMessage(msg);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishSuccess();
                    }
                }, 1500);
            }
        });
    }

    /**
     * The only setter of succeeded. The caller's listener is notified later, when the dialog
     * closes.
     */
    private void finishSuccess() {
        succeeded = true;
        progressDialog.setProgress(100L);
        progressDialog.showDone(activity.getString(R.string.create_story_success));
        ((BillionsApplication)activity.getApplication()).clearImageCache();
    }

    /**
     * One of the two methods runs for each dialog close, chosen by succeeded.
     */
    public interface VideoStoryPostListener {
        void onFinished();
        void onAborted();
    }



}
