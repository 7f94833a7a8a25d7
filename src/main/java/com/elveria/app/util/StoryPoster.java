/*
 * Posts a story to the server as a chain of resumable requests shown through an
 * UploadDialogFragment. The constructor sums the byte size of the caption, cover and page files.
 * The dialog's start or retry calls advance(), which reads the recorded state and sends one
 * request. Each request's success callback saves its result and calls advance() again, so a retry
 * resumes at the first unfinished step: story, cover record, cover upload, each page's record and
 * upload, then publish. After publishing, the story is optionally shared to Facebook before
 * finished is set, which decides whether closing the dialog reports success or failure.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.view.UploadDialogFragment;
import com.elveria.lib.api.ProgressRequestBody;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;

public class StoryPoster {

    public static interface StoryListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * One page of the story; advance() fills picId and done as the page moves through record
     * creation and upload, and publishStory() writes it into the page JSON under key.
     */
    public static class StoryPage {
        public String key;
        public String picId;
        public String label;
        public String source;
        public boolean done;
    }

    /**
     * Cover and caption of the story; coverId and coverUploaded record cover progress so a retry
     * skips steps already done.
     */
    public static class StoryInfo {
        public String coverId;
        public String coverPath;
        public boolean coverUploaded;
        public String caption;
    }

    Activity activity;
    StoryListener listener;
    boolean isDraft;
    boolean isPublic;
    boolean isSilent;
    boolean isCommentable;
    StoryInfo story;
    ArrayList<StoryPage> pages;
    String storyId;
    String placeId;
    String message;
    UploadDialogFragment progressDialog;
    /**
     * Most recent request sent; onCancel cancels it, so each step stores its new call here.
     */
    Call call;

    /**
     * Index of the next page advance() examines; it moves past finished or skipped pages and is
     * reset to 0 when the final check fails.
     */
    int pageIndex = 0;
    /**
     * Denominator for the progress percentage: caption bytes plus the sizes of existing cover and
     * page files.
     */
    long totalBytes;
    long totalUploaded;
    /**
     * Bytes counted for the upload in flight, so a failed upload can subtract exactly its share
     * from totalUploaded before a retry counts it again.
     */
    long currentUploaded;

    /**
     * Set only by showSuccess(); the dialog's onClose reports success or failure from it.
     */
    boolean finished;

    public StoryPoster(
        Activity activity, String storyId, StoryInfo story, ArrayList<StoryPage> pages,
        String message, boolean isSilent, String placeId,
        boolean isPublic, boolean isDraft, boolean isCommentable) {
        this.activity = activity;
        this.storyId = storyId;
        this.isPublic = isPublic;
        this.isSilent = isSilent;
        this.isDraft = isDraft;
        this.story = story;
        this.pages = pages;
        this.placeId = placeId;
        this.message = message;
        this.isCommentable = isCommentable;

        // Sum all sizes
        if (!TextUtils.isEmpty(story.caption)) {
            totalBytes += story.caption.getBytes().length;
        } else {
            // An empty caption is replaced with a single space, so both saveQuestion calls always
            // receive a non-empty caption.
            story.caption = " ";
        }
        if (!TextUtils.isEmpty(story.coverPath)) {
            File file = new File(story.coverPath);
            if (file.exists()) {
                totalBytes += file.length();
            }
        }
        // Files that do not exist add nothing, so the total can be smaller than what is later
        // uploaded; the percentage is capped for that case.
        for (StoryPage p : pages) {
            if (!TextUtils.isEmpty(p.source)) {
                File file = new File(p.source);
                if (file != null && file.exists()) {
                    totalBytes += file.length();
                }
            }
        }
    }

    /**
     * The activity must be an AppCompatActivity, because the dialog is shown through its support
     * fragment manager; the first request starts only when the dialog calls onStart.
     */
    public void start(StoryListener listener) {
        this.listener = listener;
        progressDialog = new UploadDialogFragment();
        progressDialog.setListener(new UploadDialogFragment.UploadListener() {
            @Override
            public void onClose() {
                if (finished) {
                    StoryPoster.this.listener.onSuccess();
                } else {
                    StoryPoster.this.listener.onFailure();
                }
            }

            @Override
            public void onRetry() {
                advance();
            }

            @Override
            public void onStart() {
                advance();
            }

            @Override
            public void onCancel() {
                if (call != null) {
                    call.cancel();
                }
            }
        });
        progressDialog.show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Chooses the next step only from saved state, never from a step counter, so calling it again
     * after an error repeats just the failed step. A cover record is created even when coverPath
     * is empty; only the upload needs a path.
     */
    private void advance() {
        if (TextUtils.isEmpty(storyId)) {
            createStory();
        } else if (TextUtils.isEmpty(story.coverId)) {
            createStoryCover();
        } else if (!TextUtils.isEmpty(story.coverPath) && !story.coverUploaded) {
            uploadStoryCover();

        } else if (pageIndex < pages.size()) {
            StoryPage page = pages.get(pageIndex);
            if (TextUtils.isEmpty(page.picId) && !TextUtils.isEmpty(page.source)) {
                createImageContent(pageIndex);
            } else if (!page.done && !TextUtils.isEmpty(page.source) && !page.source.startsWith("http")) {
                uploadImageContent(pageIndex);
            } else {
                pageIndex++;
                advance();
            }
        } else {
            // All pages checking
            boolean flag = false;
            for (StoryPage page : pages) {
                if (TextUtils.isEmpty(page.label) && !page.done && !page.source.startsWith("http")) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                pageIndex = 0;
                progressDialog.showError("Post story failed");
            } else {
                publishStory();
            }
        }
    }

    /**
     * First saveQuestion call: creates the story without pages, cover or place, and keeps the
     * returned "id" as storyId for every later request.
     */
    private void createStory() {
        progressDialog.setMessage("Creating story");
        call = ApiRepository.getInstance().saveQuestion(
            AppInfo.getId(), null, story.caption, null, isPublic,
            message, isSilent, null, null, null, !isDraft,
            false, false, new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    storyId = result.value.get("id").getAsString();
                    advance();
                }

                @Override
                public void onError(String[] errors, Throwable t) {
                    // Errors that ErrorHandler reports itself close the dialog; any other error is
                    // shown inside the dialog, leaving the current state for a retry.
                    if (ErrorHandler.hasError(errors)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ErrorHandler.showError(activity, errors, t);
                    } else {
                        progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, t));
                    }
                }
            }
        );
    }

    private void createStoryCover() {
        progressDialog.setMessage("Creating story cover");
        // Cover record uses the key "image_0", the same key a first page would get from
        // createImageContent.
        call = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, "image_0", null, null, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                story.coverId = result.value.id;
                advance();
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                if (ErrorHandler.hasError(errors)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, t);
                } else {
                    progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, t));
                }
            }
        });
    }

    private void uploadStoryCover() {
        progressDialog.setMessage("Uploading story cover");
        currentUploaded = 0;
        File file = new File(story.coverPath);
        call = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, file, story.coverId,
            new UploadProgressListener(), new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(ResultWrapper<CommonResponse> result) {
                    story.coverUploaded = true;
                    advance();
                }

                @Override
                public void onError(String[] errors, Throwable t) {
                    // Removes this attempt's counted bytes so the percentage does not grow past
                    // reality when the cover is uploaded again.
                    totalUploaded -= currentUploaded;
                    if (ErrorHandler.hasError(errors)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ErrorHandler.showError(activity, errors, t);
                    } else {
                        progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, t));
                    }
                }
            });
    }

    private void createImageContent(final int index) {
        progressDialog.setMessage("Creating image content");
        String key = "image_" + index;
        // Page records are keyed "image_" plus the page index, e.g. index 3 gives "image_3".
        call = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, key, null, null, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                pages.get(index).picId = result.value.id;
                advance();
            }
            @Override
            public void onError(String[] errors, Throwable t) {
                if (ErrorHandler.hasError(errors)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, t);
                } else {
                    // Unlike the other steps, an error shown in the dialog here does not stop the
                    // chain: the page is skipped without a picId and the final check in advance()
                    // may flag it.
                    pageIndex++;
                    advance();
                }
            }
        });
    }

    private void uploadImageContent(final int index) {
        progressDialog.setMessage("Uploading image content");
        // Reset before the upload so the rollback in onError covers only this file.
        currentUploaded = 0;
        ApiCallback<CommonResponse> callback = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                pages.get(index).done = true;
                pageIndex++;
                advance();
            }
            @Override
            public void onError(String[] errors, Throwable t) {
                totalUploaded -= currentUploaded;
                if (ErrorHandler.hasError(errors)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, t);
                } else {
                    // A failed page upload is skipped like a failed record; the page stays not
                    // done for the final check.
                    pageIndex++;
                    advance();
                }
            }
        };
        StoryPage page = pages.get(index);
        File file = new File(page.source);
        call = ApiRepository.getInstance().uploadPicture(
            AppInfo.getId(), storyId, file, page.picId, new UploadProgressListener(), callback);
    }

    private void publishStory() {
        progressDialog.setMessage("Publishing story");
        // With no pages the JSON stays null; otherwise it maps each page key to its label and
        // pic_id, e.g. {"image_0":{"label":"a","pic_id":"9"}}.
        String json = null;
        if (pages.size() > 0) {
            JsonObject obj = new JsonObject();
            for (StoryPage page : pages) {
                JsonObject image = new JsonObject();
                image.addProperty("label", page.label);
                image.addProperty("pic_id", page.picId);
                obj.add(page.key, image);
            }
            json = obj.toString();
        }
        // Second saveQuestion call on the same storyId adds the page JSON, "now", cover id, place
        // and the commentable flag that the first call left empty.
        call = ApiRepository.getInstance().saveQuestion(
            AppInfo.getId(), storyId, story.caption, json, isPublic,
            message, isSilent, "now", story.coverId, placeId,
            !isDraft, false, isCommentable, new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    onPublishSuccess();
                }
                @Override
                public void onError(String[] errors, Throwable t) {
                    if (ErrorHandler.hasError(errors)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ErrorHandler.showError(activity, errors, t);
                    } else {
                        progressDialog.showError(ErrorHandler.getErrorMessage(activity, errors, t));
                    }
                }
            }
        );
    }

    /**
     * Shows full progress with a spinner while the optional Facebook share runs; finished is set
     * only later in showSuccess().
     */
    private void onPublishSuccess() {
        progressDialog.setProgress(100L);
        progressDialog.setSpinning(true);
        if (ErrorHandler.isFacebookConnected()) {
            shareToFacebook();
        } else {
            showSuccess();
        }
    }

    com.facebook.CallbackManager callbackManager;

    /**
     * Must be set before publishing completes if Facebook sharing is possible, since
     * shareToFacebook() passes this manager on.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    private void shareToFacebook() {
        progressDialog.setMessage("Sharing to facebook...");
        // Every share outcome, success, cancel or error, ends in showSuccess(), so the post counts
        // as successful whatever happens on Facebook.
        ErrorHandler.shareStoryToFacebook(activity, storyId, callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                onResult((Sharer.Result) result);
            }

            public void onResult(Sharer.Result result) {
                showMessageAndFinish("Facebook sharing success...");
            }

            @Override
            public void onCancel() {
                showMessageAndFinish("Facebook sharing canceled...");
            }

            @Override
            public void onError(FacebookException error) {
                showMessageAndFinish("Facebook sharing failed...");
            }

            void showMessageAndFinish(String message) {
                progressDialog.setMessage(message);
                // Keeps the share result message visible for 1.5 seconds before the done state
                // replaces it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess();
                    }
                }, 1500);
            }
        });
    }

    /**
     * Marks the run finished so closing the dialog calls onSuccess, then clears the application's
     * image cache.
     */
    private void showSuccess() {
        finished = true;
        progressDialog.setProgress(100L);
        progressDialog.showDone(activity.getString(R.string.create_story_success));

        ((BillionsApplication)activity.getApplication()).clearImageCache();
    }

    /**
     * Adds each reported progress value to both the per-file and the overall counters, then
     * updates the dialog on the main looper so UI calls run on the main thread.
     */
    class UploadProgressListener implements ProgressRequestBody.ProgressListener {

        @Override
        public void onProgress(int percent, long progress, long total) {
            currentUploaded += progress;
            totalUploaded += progress;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: 500,000 of 2,000,000 bytes gives 25. If totalBytes is 0, 0/0f
                        // is NaN and casts to 0, while a positive count gives Infinity, which
                        // casts to Integer.MAX_VALUE and is then capped at 100.
                        int percent = (int)((totalUploaded / (float)totalBytes) * 100);
                        if (percent > 100) {
                            percent = 100;
                            progressDialog.setMessage("Please wait");
                        }
                        progressDialog.setProgress(percent);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
