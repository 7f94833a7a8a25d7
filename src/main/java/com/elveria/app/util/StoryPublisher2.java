/*
 * Drives a multi-step story upload behind an UploadDialogFragment. The dialog's start and retry
 * buttons call advance, which looks at the stored ids and per-item flags to choose the next server
 * request. Each request's success callback records its result and calls advance again. The steps
 * run in this order: story record, cover record, cover file, each media item's record and file,
 * then a final save that publishes the story, optionally followed by a Facebook share. The request
 * in flight is kept in call so the dialog can cancel it. Byte counters shared with
 * UploadProgressListener turn upload progress into a percentage of the size totalled in the
 * constructor.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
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
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;

public class StoryPublisher2 {

    /**
     * Must be an AppCompatActivity whose application is a BillionsApplication, since publish and
     * finish cast it to those types.
     */
    Activity activity;
    CallbackManager callbackManager;
    UploadDialogFragment dialog;
    PublishListener listener;
    String storyId;
    boolean allowShare;
    CoverInfo coverInfo;
    ArrayList<MediaItem> items;
    /**
     * Position of the item advance is working on; it only moves forward, except when the check
     * after the last item finds unsent local files and resets it to 0.
     */
    int itemIndex = 0;
    /**
     * Set only by finish and read by the dialog's close handler to choose between onSuccess and
     * onFailure.
     */
    boolean finished;
    /**
     * Latest request started, overwritten by each step, so onCancel reaches only the request in
     * flight.
     */
    Call call;
    /**
     * Computed once in the constructor and used as the denominator of the progress percentage.
     */
    long totalBytes;
    /**
     * Bytes sent by the current upload, reset at the start of each upload so its error handler can
     * take them back out of the running total.
     */
    long currentUploadBytes;
    /**
     * Running total over all uploads; subtracting currentUploadBytes on failure keeps a retried
     * file from being counted twice.
     */
    long totalUploadedBytes;

    Date startDate;
    Date endDate;
    String title;
    boolean commentsEnabled;
    String caption;
    String place;
    String linkUrl;
    boolean hideFromFeed;
    boolean allowTagging;
    boolean allowNotify;
    String audience;

    /**
     * advance skips each cover step already done: coverId is filled once the cover record exists,
     * and uploaded is set once its file is sent.
     */
    public static class CoverInfo {
        public String description;
        public String coverId;
        public String coverPath;
        public boolean uploaded;
    }

    public static class MediaItem {
        public String text;
        public String pictureId;
        public String imagePath;
        public String imageCaption;
        public String mediaId;
        public String mediaPath;
        public String mediaCaption;
        public String youtubeId;
        public String mediaPrice;
        public String mediaCurrency;
        public String mediaPriceType;
        /**
         * A single created/uploaded pair serves each item, set by both the image and the media
         * callbacks for that item.
         */
        boolean created;
        boolean uploaded;
    }

    /**
     * Called once, from the dialog's close handler, according to whether finish has run.
     */
    public interface PublishListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * coverInfo and items must not be null, since both are read here; a non-empty storyId or
     * coverInfo.coverId passed in makes advance skip creating that record.
     */
    public StoryPublisher2(Activity activity, String storyId, CoverInfo coverInfo, ArrayList<MediaItem> items, Date startDate, Date endDate,
                           String title, String caption, String link,
                           String place, boolean isCommentsEnabled, boolean isHideOnLocalFeed, boolean isSharePostEnabled,
                           boolean isTagSomeOneEnabled, boolean isSendNotification,
                           String audience) {
        this.activity = activity;
        this.storyId = storyId;
        this.commentsEnabled = isCommentsEnabled;
        this.hideFromFeed = isHideOnLocalFeed;
        this.allowShare = isSharePostEnabled;
        this.coverInfo = coverInfo;
        this.items = items;
        this.place = place;
        this.caption = caption;
        this.linkUrl = link;
        this.allowTagging = isTagSomeOneEnabled;
        this.allowNotify = isSendNotification;
        this.audience = audience;
        this.startDate = startDate;
        this.endDate = endDate;
        this.title = title;

        // calculate total size
        if (!TextUtils.isEmpty(coverInfo.description))
            totalBytes += coverInfo.description.getBytes().length;
        else
            coverInfo.description = " ";

        // An empty description was replaced by a single space above and adds no bytes; a path
        // whose file does not exist adds nothing. Example: a 2-byte description "Hi" and a
        // 300,000-byte cover give 300,002 before the items are counted.
        if (!TextUtils.isEmpty(coverInfo.coverPath)) {
            File f = new File(coverInfo.coverPath);
            if (f != null && f.exists())
                totalBytes += f.length();
        }

        // Each item adds both its image file and its media file when present.
        for(MediaItem item: items) {
            if (!TextUtils.isEmpty(item.imagePath)) {
                File f = new File(item.imagePath);
                if (f != null && f.exists())
                    totalBytes += f.length();
            }

            if (!TextUtils.isEmpty(item.mediaPath)) {
                File f = new File(item.mediaPath);
                if (f != null && f.exists())
                    totalBytes += f.length();
            }
        }
    }

    /**
     * Only shows the dialog; nothing is sent until the dialog's onStart fires.
     */
    public void publish(PublishListener listener2) {
        listener = listener2;
        dialog = new UploadDialogFragment();
        dialog.setListener(new UploadDialogFragment.UploadListener() {

            @Override
            public void onClose() {
                // finished is true only after finish has run, so closing after an error or cancel,
                // or before completion, reports onFailure.
                if (finished) listener.onSuccess();
                else listener.onFailure();
            }

            @Override
            public void onRetry() {
                // Retry resumes at the first unfinished step, because advance skips every step
                // whose id or flag is already set.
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

        // Throws ClassCastException if activity is not an AppCompatActivity.
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    // runs the next pending step: story, cover, each item, then publishing
    private void advance() {
        // Each branch starts at most one request, or recurses directly for items with nothing to
        // send; later steps rely on the storyId and coverId set by earlier ones, so the order of
        // these checks matters.
        if (TextUtils.isEmpty(storyId)) {
            createStory();
        } else if (TextUtils.isEmpty(coverInfo.coverId)) {
            createStoryCover();
        } else if (!TextUtils.isEmpty(coverInfo.coverPath) && !coverInfo.uploaded) {
            uploadStoryCover();
        } else if (items.size() == 0) {
            publishStory();
        } else if (itemIndex >= items.size()) {
            // Once all items are visited, any local file not marked uploaded blocks publishing.
            // Example: if the second image's upload failed softly and was skipped, it is found
            // here, itemIndex returns to 0, and retry walks the items again, repeating only steps
            // whose flags are unset.
            String failureMessage = null;
            for(MediaItem item: items) {
                if (!TextUtils.isEmpty(item.imagePath) && !item.uploaded && !item.imagePath.startsWith("http")) {
                    failureMessage = "Post story failed, some image cannot be uploaded";
                    break;
                }

                if (!TextUtils.isEmpty(item.mediaPath) && !item.uploaded && !item.mediaPath.startsWith("http")) {
                    failureMessage = "Post story failed, some media cannot be uploaded";
                    break;
                }
            }
            if (failureMessage == null) {
                publishStory();
            } else {
                itemIndex = 0;
                dialog.showError(failureMessage);
            }
        } else {
            MediaItem item = items.get(itemIndex);
            // Text items need no request; they are skipped here and sent as their raw text in
            // publishStory.
            if (!TextUtils.isEmpty(item.text)) {
                itemIndex++;
                advance();
            } else {
                if (!TextUtils.isEmpty(item.imagePath)) { // image
                    if (!item.created) {
                        createImageContent(itemIndex);
                    } else if (!item.uploaded && !item.imagePath.startsWith("http")) {
                        uploadImageContent(itemIndex);
                    } else if (!TextUtils.isEmpty(item.mediaPath)) {
                        if (!item.created) {
                            createMediaContent(itemIndex);
                        } else if (!item.uploaded && !item.mediaPath.startsWith("http")) {
                            uploadMediaContent(itemIndex);
                        } else {
                            itemIndex++;
                            advance();
                        }
                    } else {
                        itemIndex++;
                        advance();
                    }
                } else if (!TextUtils.isEmpty(item.mediaPath)) { // media
                    if (!item.created) {
                        createMediaContent(itemIndex);
                    } else if (!item.uploaded && !item.mediaPath.startsWith("http")) {
                        uploadMediaContent(itemIndex);
                    } else {
                        itemIndex++;
                        advance();
                    }
                } else {
                    itemIndex++;
                    advance();
                }
            }
        }
    }

    /**
     * First request: creates the story without an id or place and with notification off;
     * publishStory saves it again with all fields.
     */
    private void createStory() {
        dialog.setMessage("Creating story");
        call = ApiRepository.getInstance().saveSimpleEvent(AppInfo.getId(), null, coverInfo.description,  startDate, endDate
                , title, commentsEnabled, caption, null, null
                , linkUrl, null, !hideFromFeed, allowShare, allowTagging, false,
                audience, new ApiCallback<JsonObject>() {

                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        // The returned id makes the next advance move on to the cover.
                        storyId = result.value.get("id").getAsString();
                        advance();
                    }

                    @Override
                    public void onError(String[] errorFields, Throwable e) {
                        // If ErrorHandler.hasError accepts the fields, the dialog is closed and
                        // ErrorHandler shows the error; otherwise the dialog shows the message,
                        // and its retry calls advance, which repeats this step because storyId is
                        // still empty.
                        if (ErrorHandler.hasError(errorFields)) {
                            if (dialog != null)
                                dialog.dismiss();
                            ErrorHandler.showError(activity, errorFields, e);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errorFields, e));
                        }
                    }

                });
    }

    private void createStoryCover() {
        dialog.setMessage("Creating story cover");
        // The cover record is saved with the order "image_0" and with no existing id or caption.
        call = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, "image_0", null, null, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                coverInfo.coverId = result.value.id;
                advance();
            }

            @Override
            public void onError(String[] errorFields, Throwable e) {
                if (ErrorHandler.hasError(errorFields)) {
                    if (dialog != null)
                        dialog.dismiss();
                    ErrorHandler.showError(activity, errorFields, e);
                } else {
                    dialog.showError(ErrorHandler.getErrorMessage(activity, errorFields, e));
                }
            }
        });
    }

    private void uploadStoryCover() {
        dialog.setMessage("Uploading story cover");
        // Reset here so the error handler below subtracts only this file's bytes.
        currentUploadBytes = 0;
        File file = new File(coverInfo.coverPath);
        call = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, file, coverInfo.coverId, new UploadProgressListener(), new ApiCallback<CommonResponse> () {

            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                coverInfo.uploaded = true;
                advance();
            }

            @Override
            public void onError(String[] errorFields, Throwable e) {
                // Example: if 120,000 bytes of the cover were sent before the failure, they are
                // removed so the retry counts the file only once.
                totalUploadedBytes -= currentUploadBytes;
                if (ErrorHandler.hasError(errorFields)) {
                    if (dialog != null)
                        dialog.dismiss();
                    ErrorHandler.showError(activity, errorFields, e);
                } else {
                    dialog.showError(ErrorHandler.getErrorMessage(activity, errorFields, e));
                }
            }
        });
    }

    private void createImageContent(final int index) {
        dialog.setMessage("Creating image content");
        MediaItem item = items.get(index);
        String order = null;
        // A new record gets the order image_<index> (item 2 gives "image_2"); an item with an
        // existing pictureId sends a null order and reuses that id.
        if (TextUtils.isEmpty(item.pictureId)) {
            order = "image_" + index;
        }
        call = ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, order, item.pictureId, item.imageCaption, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // An existing pictureId is kept; only a new record takes the returned id.
                if (TextUtils.isEmpty(items.get(index).pictureId))
                    items.get(index).pictureId = result.value.id;
                items.get(index).created = true;

                advance();
            }

            @Override
            public void onError(String[] errorFields, Throwable e) {
                if (ErrorHandler.hasError(errorFields)) {
                    if (dialog != null)
                        dialog.dismiss();
                    ErrorHandler.showError(activity, errorFields, e);
                } else {
                    // A soft failure skips to the next item instead of showing the error; the item
                    // keeps uploaded false, so the check after the last item catches a local file
                    // left unsent.
                    itemIndex++;
                    advance();
                }
            }
        });
    }

    private void uploadImageContent(final int index) {
        dialog.setMessage("Uploading image content");
        currentUploadBytes = 0;
        ApiCallback<CommonResponse> c = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // Marking the item uploaded and moving the index here is what lets advance go past
                // this item.
                items.get(index).uploaded = true;
                itemIndex++;
                advance();
            }

            @Override
            public void onError(String[] errorFields, Throwable e) {
                // Rolls back the counters as the cover upload does; the item is skipped and left
                // unmarked for the final check.
                totalUploadedBytes -= currentUploadBytes;
                if (ErrorHandler.hasError(errorFields)) {
                    if (dialog != null)
                        dialog.dismiss();
                    ErrorHandler.showError(activity, errorFields, e);
                } else {
                    itemIndex++;
                    advance();
                }
            }
        };
        MediaItem item = items.get(index);
        File file = new File(item.imagePath);
        // Like the other requests, this one is stored in call, so cancelling from the dialog
        // reaches this upload.
        call = ApiRepository.getInstance().uploadPicture(AppInfo.getId(), storyId, file, item.pictureId, new UploadProgressListener(), c);
    }

    /**
     * Works like createImageContent but also sends price, currency and price type, and uses the
     * order media_<index> for a new record.
     */
    private void createMediaContent(final int index) {
        dialog.setMessage("Creating media content");
        MediaItem item = items.get(index);
        String order = null;
        if (TextUtils.isEmpty(item.mediaId)) {
            order = "media_" + index;
        }
        call = ApiRepository.getInstance().saveWithPrice(AppInfo.getId(), storyId, order, item.mediaId,
                item.mediaCaption, item.mediaPrice, item.mediaCurrency, item.mediaPriceType,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        if (TextUtils.isEmpty(items.get(index).mediaId))
                            items.get(index).mediaId = result.value.id;
                        items.get(index).created = true;
                        advance();
                    }

                    @Override
                    public void onError(String[] errorFields, Throwable e) {
                        if (ErrorHandler.hasError(errorFields)) {
                            if (dialog != null)
                                dialog.dismiss();
                            ErrorHandler.showError(activity, errorFields, e);
                        } else {
                            itemIndex++;
                            advance();
                        }
                    }
                });
    }

    /**
     * Mirrors uploadImageContent with the media file and mediaId; success marks the item uploaded
     * and moves to the next one.
     */
    private void uploadMediaContent(final int index) {
        dialog.setMessage("Uploading media content");
        currentUploadBytes = 0;
        ApiCallback<CommonResponse> c = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                items.get(index).uploaded = true;
                itemIndex++;
                advance();
            }

            @Override
            public void onError(String[] errorFields, Throwable e) {
                totalUploadedBytes -= currentUploadBytes;
                if (ErrorHandler.hasError(errorFields)) {
                    if (dialog != null)
                        dialog.dismiss();
                    ErrorHandler.showError(activity, errorFields, e);
                } else {
                    itemIndex++;
                    advance();
                }
            }
        };
        MediaItem item = items.get(index);
        File file = new File(item.mediaPath);
        // Stored in call as well, so onCancel can cancel this upload.
        call = ApiRepository.getInstance().uploadMedia(AppInfo.getId(), storyId, file, item.mediaId, new UploadProgressListener(), c);
    }

    private void publishStory() {
        dialog.setMessage("Publishing story");
        if (items.size() > 0) {
            JsonArray itemIds = new JsonArray();
            // Maps each item to a prefixed reference, preferring picture id, then media id, then
            // YouTube id, else its raw text; pictureId "15" gives "bill_pic_15".
            for(MediaItem item: items) {
                if (!TextUtils.isEmpty(item.pictureId)) {
                    itemIds.add("bill_pic_" + item.pictureId);
                } else if (!TextUtils.isEmpty(item.mediaId)) {
                    itemIds.add("bill_media_" + item.mediaId);
                } else if (!TextUtils.isEmpty(item.youtubeId)) {
                    itemIds.add("bill_youtube_" + item.youtubeId);
                } else {
                    itemIds.add(item.text);
                }
            }
            itemIds.toString();
        }
        // Final save with the story id, cover id, place, notification flag and "now"; success goes
        // to onPublished.
        call = ApiRepository.getInstance().saveSimpleEvent(AppInfo.getId(), storyId, coverInfo.description,  startDate, endDate
                , title, commentsEnabled, caption, "now", coverInfo.coverId
                , linkUrl, place, !hideFromFeed, allowShare, allowTagging, allowNotify,
                audience, new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        onPublished();
                    }

                    @Override
                    public void onError(String[] errorFields, Throwable e) {
                        if (ErrorHandler.hasError(errorFields)) {
                            if (dialog != null)
                                dialog.dismiss();
                            ErrorHandler.showError(activity, errorFields, e);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errorFields, e));
                        }
                    }

                });
    }

    private void onPublished() {
        dialog.setProgress(100L);
        dialog.setSpinning(true);
        // Sharing runs only when ErrorHandler reports a Facebook connection; either way the flow
        // ends in finish.
        if (ErrorHandler.isFacebookConnected()) {
            shareToFacebook();
        } else {
            finish();
        }
    }

    /**
     * Must be set before publishing reaches the share step, because shareToFacebook passes this
     * manager to ErrorHandler.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    private void shareToFacebook() {
        dialog.setMessage("Sharing to facebook...");
        // Success, cancel and error all end in finish, so the share result never turns a published
        // story into a failure.
        ErrorHandler.shareStoryToFacebook(activity, storyId, callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Sharer.Result) o);
            }

            public void handleSuccess(Sharer.Result result) {
                showAndFinish("Facebook sharing success...");
            }

            @Override
            public void onCancel() {
                showAndFinish("Facebook sharing canceled...");
            }

            @Override
            public void onError(FacebookException error) {
                showAndFinish("Facebook sharing failed...");
            }

            void showAndFinish(String msg) {
                dialog.setMessage(msg);
                // new Handler() binds to the calling thread's Looper, so this callback needs a
                // thread that has one; the 1.5 s delay keeps the share message on screen before
                // the done view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        });
    }

    private void finish() {
        // Setting finished makes a later close of the dialog report onSuccess.
        finished = true;
        dialog.setProgress(100L);
        dialog.showDone(activity.getString(R.string.create_story_success));

        // Clears the application's image cache after a successful publish.
        BillionsApplication app = (BillionsApplication) activity.getApplication();
        app.clearImageCache();
    }

    /**
     * Passed to every upload; the counters are updated where the callback runs, and only the
     * dialog update is posted to the main looper.
     */
    class UploadProgressListener implements ProgressRequestBody.ProgressListener {

        @Override
        public void onProgress(final int progress, final long bytesRead, final long contentLength) {
            // bytesRead is added to both counters as the amount reported by this callback.
            currentUploadBytes = currentUploadBytes + bytesRead;
            totalUploadedBytes = totalUploadedBytes + bytesRead;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Float division: 750,000 bytes sent of a totalBytes of 1,000,000 gives
                        // 75. When totalBytes is 0 the quotient is infinite, which casts to
                        // Integer.MAX_VALUE, or NaN when nothing was sent, which casts to 0.
                        int prog = (int)((float)totalUploadedBytes / totalBytes * 100);
                        // When the counted bytes pass totalBytes, the percentage is capped at 100
                        // and the message changes.
                        if (prog > 100) {
                            dialog.setMessage("Please wait");
                            prog = 100;
                        }
                        dialog.setProgress(prog);
                    } catch(NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }

    }

}
