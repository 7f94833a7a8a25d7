/*
 * Posts a multi-part story as a resumable chain of network calls shown in an UploadDialogFragment.
 * The constructor adds the byte size of the cover text and of the local files into totalSize for
 * the progress bar. start shows the dialog, and its onStart and onRetry both call advance, which
 * reads the saved ids and upload flags to pick one next step. Each step stores its request in
 * uploadCall so the dialog can cancel it, and each success callback saves its result and calls
 * advance again, so a retry resumes where the chain stopped. After publishing, an optional
 * Facebook share runs, then finishSuccess sets the flag that makes closing the dialog report
 * onFinished instead of onAborted.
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
import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;

public class StoryPoster2 {
    /**
     * Null or empty until createStory succeeds; advance treats an empty id as the first step still
     * pending, so a caller may pass an existing id to skip creation.
     */
    String storyId;

    /**
     * Cover state for the story: createStoryCover fills coverId and uploadStoryCover sets
     * isUploaded, and advance reads both to skip cover steps already done.
     */
    public static class CoverInfo {
        public String text;
        public String coverId;
        public String coverPath;
        public boolean isUploaded;
    }

    /**
     * One content entry. Entries with non-empty text are passed over by advance and published as
     * plain text. For image or media entries, isImageUploaded marks that the server record exists
     * (it is set for media records too), and isMediaUploaded marks that the file itself was sent.
     * Paths starting with http are treated as remote and are not uploaded.
     */
    public static class StoryItem {
        public String text;

        public String imageId;
        public String imagePath;
        public String imageCaption;
        boolean isImageUploaded;

        public String mediaId;
        public String mediaPath;
        public String mediaCaption;
        boolean isMediaUploaded;

        /**
         * Only read by publishStory, where an entry with no image or media id but a youtubeId is
         * published as a youtube token.
         */
        public String youtubeId;
        public String mediaSubtitle;
        public String mediaCategory;
        public String mediaLink;
    }


    Activity activity;

    String title;

    String description;

    CoverInfo cover;

    ArrayList<StoryItem> items;

    boolean isSecret;
    boolean commentsDisabled;
    boolean allowSharing;
    boolean notifyFriends;
    boolean pinToProfile;

    String location;

    UploadDialogFragment progressDialog;

    StoryPostListener listener;

    /**
     * Request currently in flight, replaced by each step, so the dialog's onCancel stops the
     * current one.
     */
    Call uploadCall;
    /**
     * Denominator of the progress percentage; fixed in the constructor and never recomputed.
     */
    long totalSize;
    /**
     * Only finishSuccess sets this; onClose reads it to choose between onFinished and onAborted.
     */
    boolean succeeded;
    CallbackManager callbackManager;

    public StoryPoster2(Activity activity, String storyId, CoverInfo cover, ArrayList<StoryItem> items,
                        String title, String description, boolean isSecret, boolean commentsDisabled, boolean allowSharing,
                        boolean notifyFriends, boolean pinToProfile, String location) {
        this.activity = activity;
        this.storyId = storyId;
        this.isSecret = isSecret;
        this.commentsDisabled = commentsDisabled;
        this.allowSharing = allowSharing;
        this.cover = cover;
        this.items = items;
        this.description = description;
        this.title = title;
        this.notifyFriends = notifyFriends;
        this.pinToProfile = pinToProfile;
        this.location = location;

        // Non-empty cover text adds its byte length in the platform default charset to totalSize.
        // Empty text is replaced by a single space in the caller's CoverInfo, so later calls send
        // non-empty text.
        if(!TextUtils.isEmpty(cover.text)) {
            totalSize += cover.text.getBytes().length;
        } else {
            cover.text = " ";
        }

        // A path that does not name an existing local file adds nothing to totalSize.
        if (!TextUtils.isEmpty(cover.coverPath)) {
            File pic = new File(cover.coverPath);
            if(pic != null && pic.exists()) {
                totalSize += pic.length();
            }
        }

        for(StoryItem item : items) {
            if (!TextUtils.isEmpty(item.imagePath)) {
                File pic = new File(item.imagePath);
                if(pic != null && pic.exists()) {
                    totalSize += pic.length();
                }
            }

            if (!TextUtils.isEmpty(item.mediaPath)) {
                File media = new File(item.mediaPath);
                if(media != null && media.exists()) {
                    totalSize += media.length();
                }
            }
        }
    }

    /**
     * Precondition: activity must be an AppCompatActivity, because its support fragment manager
     * shows the dialog. No request is sent here; the first advance runs when the dialog calls
     * onStart.
     */
    public void start(StoryPostListener listener) {
        this.listener = listener;

        progressDialog = new UploadDialogFragment();
        progressDialog.setListener(new UploadDialogFragment.UploadListener() {
            @Override
            public void onClose() {
                if (succeeded) {
                    StoryPoster2.this.listener.onFinished();
                } else {
                    StoryPoster2.this.listener.onAborted();
                }
            }

            // Retry re-enters advance, which resumes from the first unfinished step using the ids
            // and flags saved so far.
            @Override
            public void onRetry() {
                advance();
            }

            @Override
            public void onStart() {
                advance();
            }

            // Cancelling only stops the current request; no state is reset, so a later retry
            // continues from the same step.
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
     * Position of the next entry to process. It moves forward, except when the final check in
     * advance resets it to 0 so a retry rescans from the first entry.
     */
    int itemIndex = 0;

    /**
     * Starts exactly one step per call, in a fixed order: create the story, create the cover
     * record, upload the cover file, process the entries one by one, then publish. Each step's
     * success callback calls back in, so the order of these checks is what sequences the whole
     * post. Steps whose state is already filled in are skipped.
     */
    private void advance() {
        if (TextUtils.isEmpty(storyId)) {
            createStory();
        } else if (TextUtils.isEmpty(cover.coverId)) {
            createStoryCover();
        } else if (!TextUtils.isEmpty(cover.coverPath) && !cover.isUploaded) {
            uploadStoryCover();
        } else {
            if(items.size() == 0) {
                publishStory();
            } else {
                // All entries have been visited. A failed entry step without a blocking error just
                // moves on to the next entry, so this scan finds local files that never got
                // uploaded. On a hit it resets itemIndex and shows the error instead of
                // publishing.
                if(itemIndex >= items.size()) {

                    for(StoryItem item : items) {
                        if (!TextUtils.isEmpty(item.imagePath) && !item.isMediaUploaded && !item.imagePath.startsWith("http")) {
                            itemIndex = 0;
                            progressDialog.showError("Post story failed, some image cannot be uploaded");
                            return;
                        }

                        if (!TextUtils.isEmpty(item.mediaPath) && !item.isMediaUploaded && !item.mediaPath.startsWith("http")) {
                            itemIndex = 0;
                            progressDialog.showError("Post story failed, some media cannot be uploaded");
                            return;
                        }
                    }

                    publishStory();
                    return;
                }

                StoryItem item = items.get(itemIndex);
                // Text entries need no requests, so the index moves on and advance recurses at
                // once, one level for each text entry in a row.
                if(!TextUtils.isEmpty(item.text)) {
                    itemIndex++;
                    advance();
                } else {
                    // Two phases per file. First the record is created (createImageContent sets
                    // isImageUploaded), then the local file is uploaded, which sets
                    // isMediaUploaded and moves the index. An http path skips the upload phase and
                    // falls through to the increment below.
                    String imagePath = item.imagePath;
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (!item.isImageUploaded) {
                            createImageContent(itemIndex);
                            return;
                        } else if (!item.isMediaUploaded && !imagePath.startsWith("http")) {
                            uploadImageContent(itemIndex);
                            return;
                        }
                    }

                    // Media entries go through the same two phases, using the same two flags.
                    String mediaPath = item.mediaPath;
                    if (!TextUtils.isEmpty(mediaPath)) {
                        if (!item.isImageUploaded) {
                            createMediaContent(itemIndex);
                            return;
                        } else if (!item.isMediaUploaded && !mediaPath.startsWith("http")) {
                            uploadMediaContent(itemIndex);
                            return;
                        }
                    }

                    // Reached when the entry's files are remote or already done; move on to the
                    // next entry.
                    itemIndex++;
                    advance();
                }
            }
        }
    }

    /**
     * First request: saves the story with only cover text, title and settings, no content and pin
     * set to false. The returned id becomes storyId, so advance moves on to the cover.
     */
    private void createStory() {
        progressDialog.setMessage("Creating story");

        uploadCall = ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), null, cover.text, null,
                isSecret, title, null, null, null,
                !commentsDisabled, allowSharing, null, null, notifyFriends, false, location, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        storyId = result.value.id;
                        advance();
                    }

                    // When ErrorHandler.hasError reports errors, the dialog is closed and the
                    // error is shown through ErrorHandler, ending the run. Otherwise the message
                    // is shown in the dialog, whose retry calls advance and repeats this step.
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

        // Creates the cover's server record under the fixed name image_0 with no id. The returned
        // id is the target of uploadPicture and is sent as the cover id on publish.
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
     * uploadedBytes counts only the current upload and is reset when each upload starts;
     * totalUploadedBytes adds up all uploads and feeds the percentage. On an upload error the
     * current upload's share is taken back out, so a retry does not count the same bytes twice.
     */
    long uploadedBytes;
    long totalUploadedBytes;

    private void uploadStoryCover() {
        progressDialog.setMessage("Uploading story cover");
        uploadedBytes = 0;

        File pic = new File(cover.coverPath);
        uploadCall = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, pic, cover.coverId, new UploadProgressListener(), new ApiCallback<CommonResponse>() {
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
     * Creates or updates the record for an image entry. A new record is named image_<index>, e.g.
     * image_2 for the third entry. When imageId is already set, the title is null and that id is
     * passed instead.
     */
    private void createImageContent(int index) {
        progressDialog.setMessage("Creating image content");

        StoryItem item = items.get(index);

        String title = null;
        if(TextUtils.isEmpty(item.imageId)) {
            title = "image_" + index;
        }

        uploadCall = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, title, item.imageId, item.imageCaption,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        // A returned id is kept only when the entry had none, so a preset id is
                        // never replaced.
                        if(TextUtils.isEmpty(items.get(index).imageId)) {
                            items.get(index).imageId = result.value.id;
                        }
                        items.get(index).isImageUploaded = true;
                        advance();
                    }

                    @Override
                    public void onError(String[] errors, Throwable th) {
                        // Unlike the story and cover steps, a non-blocking failure here skips the
                        // entry by advancing the index. The final scan in advance then reports it
                        // if its file was never uploaded.
                        if(ErrorHandler.hasError(errors)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, th);
                        } else {
                            itemIndex++;
                            advance();
                        }
                    }
                });
    }

    /**
     * Uploads the local image file to the entry's record; success both sets isMediaUploaded and
     * moves on to the next entry.
     */
    private void uploadImageContent(int index) {
        progressDialog.setMessage("Uploading image content");

        uploadedBytes = 0;

        ApiCallback callback = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                items.get(index).isMediaUploaded = true;
                itemIndex++;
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
                    itemIndex++;
                    advance();
                }
            }
        };

        StoryItem item = items.get(index);
        File pic = new File(item.imagePath);
        uploadCall = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, pic,
                item.imageId, new UploadProgressListener(), callback);
    }

    /**
     * Creates or updates the record for a media entry through saveWithPrice, sending caption,
     * subtitle, category and link. A new record is named media_<index>, e.g. media_1. Success
     * keeps a preset mediaId and sets isImageUploaded, which advance reads as record created for
     * media as well.
     */
    private void createMediaContent(int index) {
        progressDialog.setMessage("Creating media content");

        StoryItem item = items.get(index);

        String title = null;
        if(TextUtils.isEmpty(item.mediaId)) {
            title = "media_" + index;
        }

        uploadCall = ApiRepository.getInstance().saveWithPrice(AppInfo.getId(), storyId, title, item.mediaId,
                item.mediaCaption, item.mediaSubtitle, item.mediaCategory, item.mediaLink,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        if(TextUtils.isEmpty(items.get(index).mediaId)) {
                            items.get(index).mediaId = result.value.id;
                        }
                        items.get(index).isImageUploaded = true;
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
                            itemIndex++;
                            advance();
                        }
                    }
                });
    }

    /**
     * Uploads the local media file with uploadMedia to the mediaId record. As with images, a
     * non-blocking error skips the entry instead of stopping the run.
     */
    private void uploadMediaContent(int index) {
        progressDialog.setMessage("Uploading media content");

        uploadedBytes = 0;
        ApiCallback callback = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                items.get(index).isMediaUploaded = true;
                itemIndex++;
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
                    itemIndex++;
                    advance();
                }
            }
        };

        StoryItem item = items.get(index);
        File media = new File(item.mediaPath);
        uploadCall = ApiRepository.getInstance().uploadMedia(AppInfo.getId(), storyId, media,
                item.mediaId, new UploadProgressListener(), callback);
    }

    /**
     * Shared by every upload. Each callback adds the reported amount to both counters, then posts
     * the percentage update to the main looper, where the dialog is changed.
     */
    class UploadProgressListener implements ProgressRequestBody.ProgressListener {
        @Override
        public void onProgress(final int id, final long uploaded, final long total) {
            uploadedBytes += uploaded;
            totalUploadedBytes += uploaded;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Percentage of totalSize, e.g. 500000 of 2000000 bytes gives 25. Values
                        // over 100 are clamped and the message changes to Please wait. If
                        // totalSize is 0, the float division gives infinity, which is cast to a
                        // value over 100 and clamped, or NaN for 0/0, which is cast to 0.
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
     * Builds the content as a JSON array with one string per entry, in list order. Each string is
     * the first non-empty of imageId, mediaId and youtubeId with its prefix, otherwise the text.
     * Example: a text entry Hi and an image with id 42 give ["Hi","bill_pic_42"]. With no entries
     * the content is the literal [].
     */
    private void publishStory() {
        progressDialog.setMessage("Publishing story");

        String content = "[]";
        if(items.size() > 0) {
            JsonArray contentArray = new JsonArray();
            for (StoryItem item : items) {
                if (!TextUtils.isEmpty(item.imageId)) {
                    contentArray.add("bill_pic_" + item.imageId);
                } else if (!TextUtils.isEmpty(item.mediaId)) {
                    contentArray.add("bill_media_" + item.mediaId);
                } else if (!TextUtils.isEmpty(item.youtubeId)) {
                    contentArray.add("bill_youtube_" + item.youtubeId);
                } else {
                    contentArray.add(item.text);
                }
            }
            content = contentArray.toString();
        }

        // Final save of the same story. It adds the content, the cover id, the description, the
        // schedule value now and the pinToProfile flag, which the creation call left out.
        uploadCall = ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), storyId, cover.text, content, isSecret,
                title, "now", cover.coverId, description, !commentsDisabled, allowSharing,
                null, null, notifyFriends, pinToProfile, location, new ApiCallback<CommonResponse>() {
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
     * Fills the bar and switches the dialog to spinning while the optional share runs; without a
     * Facebook connection it goes straight to finishSuccess.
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
     * Stored and passed to the share call; it stays null unless set before publishing completes.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Each outcome of the share (success, cancel or error) shows a message, waits 1500 ms and then
     * finishes successfully, so the share result never makes the post fail.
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
     * The only place succeeded becomes true. It shows the done message and clears the
     * application's image cache. The listener is told only later, when the dialog calls onClose.
     */
    private void finishSuccess() {
        succeeded = true;
        progressDialog.setProgress(100L);
        progressDialog.showDone(activity.getString(R.string.create_story_success));
        ((BillionsApplication)activity.getApplication()).clearImageCache();
    }

    /**
     * Lets the caller learn the outcome: one of the two methods runs for each dialog close, chosen
     * by succeeded.
     */
    public interface StoryPostListener {
        void onFinished();
        void onAborted();
    }



}
