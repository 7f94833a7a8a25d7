/*
 * Uploads a story step by step while a progress dialog is shown. It creates a catalog record when
 * no id was given, then creates and uploads the catalog cover, then creates and uploads each
 * item's image or media, and finally saves the story with a content list built from the item ids.
 * Each step is an asynchronous ApiRepository call whose success callback calls processNext again.
 * catalogId, itemIndex and the flags on Catalog and MediaItem are the shared state that decides
 * which step runs next, so a retry resumes where the flow stopped. start must run first, because
 * every step writes to the dialog it creates.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;

public class StoryPublisher {

    Activity activity;

    /**
     * Denominator for the overall percentage. It is the byte length of the catalog name plus the
     * sizes of the cover, image and media files that exist at construction, and it is not changed
     * afterwards.
     */
    long totalBytes;
    /**
     * Bytes counted during the current upload request only. It is reset at the start of each
     * upload so a failed request can take back exactly what it added.
     */
    long requestBytes;
    /**
     * Running total across every upload. A failed request subtracts requestBytes from it, so a
     * retried file is not counted twice.
     */
    long uploadedBytes;

    String description;
    String category;
    String tag;
    boolean notify;
    boolean commentsDisabled;
    boolean shareable;
    boolean showOnProfile;
    boolean shareToFacebook;
    Date startDate;
    Date endDate;

    String album;
    String placeName;
    String subtitle;
    String title;

    Catalog catalog;
    String catalogId;
    ArrayList<MediaItem> items;
    /**
     * Position of the next item to process. It moves forward after an item is done or after a
     * non-blocking error, and it is reset to 0 when the final check finds unsent files, so a retry
     * walks the whole list again.
     */
    int itemIndex = 0;
    /**
     * Set only by finishPosting. onClose reads it to choose between onFinished and onFailed.
     */
    boolean finished;

    UploadDialogFragment dialog;
    CallbackManager callbackManager;
    /**
     * Holds the request that is in flight, which onCancel uses.
     */
    Call call;

    PublishListener listener;

    public StoryPublisher(Activity activity, String catalogId, Catalog catalog, ArrayList<MediaItem> items,
                          final Date startDate, final Date endDate, final String placeName,
                          String description, String category, String tag,
                          boolean        notify,
                          boolean        commentsDisabled,
                          boolean        shareable,
                          boolean        showOnProfile,
                          boolean        shareToFacebook,
                          String         title,
                          String         album,
                          String         subtitle) {
        this.activity = activity;
        this.catalogId = catalogId;

        this.notify = notify;
        this.commentsDisabled = commentsDisabled;
        this.shareable = shareable;

        this.catalog = catalog;
        this.items = items;

        this.tag = tag;
        this.description = description;
        this.category = category;
        this.showOnProfile = showOnProfile;
        this.shareToFacebook = shareToFacebook;

        this.album = album;
        this.startDate = startDate;
        this.endDate = endDate;
        this.placeName = placeName;
        this.subtitle = subtitle;
        this.title = title;

        // An empty name becomes a single space before any request, so createCatalog and
        // publishStory always send a non-empty name. A real name adds its byte length in the
        // default charset, so "Trip" adds 4.
        if (!TextUtils.isEmpty(catalog.name)) {
            totalBytes += catalog.name.getBytes().length;
        } else {
            catalog.name = " ";
        }

        // A path whose file is missing adds nothing to totalBytes.
        if (!TextUtils.isEmpty(catalog.coverPath)) {
            File file = new File(catalog.coverPath);
            if (file != null && file.exists()) {
                totalBytes += file.length();
            }
        }

        // An item with both an image and a media path counts both files.
        for (MediaItem item : items) {
            if (!TextUtils.isEmpty(item.imagePath)) {
                File file = new File(item.imagePath);
                if (file != null && file.exists()) {
                    totalBytes += file.length();
                }
            }
            if (!TextUtils.isEmpty(item.mediaPath)) {
                File file = new File(item.mediaPath);
                if (file != null && file.exists()) {
                    totalBytes += file.length();
                }
            }
        }
    }

    /**
     * Stores the listener and shows the dialog. No request is sent until the dialog calls onStart.
     * The cast requires the activity to be an AppCompatActivity.
     */
    public void start(final PublishListener listener) {
        this.listener = listener;

        dialog = new UploadDialogFragment();
        dialog.setListener(new UploadDialogFragment.UploadListener() {
            @Override
            public void onClose() {
                if (finished) {
                    StoryPublisher.this.listener.onFinished();
                } else {
                    StoryPublisher.this.listener.onFailed();
                }
            }

            @Override
            public void onRetry() {
                // Steps that already succeeded have their id or flag set, so processNext skips
                // them and repeats only the step that failed.
                processNext();
            }

            @Override
            public void onStart() {
                processNext();
            }

            @Override
            public void onCancel() {
                // Only requests stored in call can be cancelled. Every step, including the image
                // and media uploads, stores its request here before it runs.
                if (call != null) {
                    call.cancel();
                }
            }
        });
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    // Runs the next pending step: catalog, cover, each item's content, then the story itself.
    private void processNext() {
        // The order matters: each request passes the id made by the one before it, so the catalog
        // id must exist before the cover record, and the cover id before the cover upload.
        if (TextUtils.isEmpty(catalogId)) {
            createCatalog();
        } else if (TextUtils.isEmpty(catalog.coverId)) {
            createCatalogCover();
        } else if (!TextUtils.isEmpty(catalog.coverPath) && !catalog.coverUploaded) {
            uploadCatalogCover();
        } else {
            // With no items the story is published with content "[]".
            if (items.size() != 0) {
                if (itemIndex < items.size()) {
                    MediaItem item = items.get(itemIndex);

                    // Text items need no request. Their text goes directly into the story content.
                    if (!TextUtils.isEmpty(item.text)) {
                        itemIndex ++;
                        processNext();
                        return;
                    }

                    // An image first gets a record, which sets created, and on the next pass its
                    // file is uploaded. A path starting with "http" is not uploaded. For example,
                    // "/sdcard/a.jpg" runs createImageContent and then uploadImageContent.
                    String path = item.imagePath;
                    if (!TextUtils.isEmpty(path)) {
                        if (!item.created) {
                            createImageContent(itemIndex);
                            return;
                        } else if (!item.uploaded && !path.startsWith("http")) {
                            uploadImageContent(itemIndex);
                            return;
                        }
                    }

                    // Media follows the same two steps. It is reached when the item has no image
                    // path or its image steps need nothing more.
                    path = item.mediaPath;
                    if (!TextUtils.isEmpty(path)) {
                        if (!item.created) {
                            createMediaContent(itemIndex);
                            return;
                        } else if (!item.uploaded && !path.startsWith("http")){
                            uploadMediaContent(itemIndex);
                            return;
                        }
                    }

                    // An item with nothing pending advances at once. The recursion runs
                    // synchronously until a request is sent or the list ends.
                    itemIndex ++;
                    processNext();
                } else {
                    // After the last item, any local image or media file that is not uploaded
                    // stops publishing. itemIndex is reset so a retry revisits every item, and
                    // items that are already done pass straight through.
                    for (MediaItem item : items) {
                        if (!TextUtils.isEmpty(item.imagePath) && !item.uploaded && !item.imagePath.startsWith("http")) {
                            itemIndex = 0;
                            dialog.showError("Post story failed, some image cannot be uploaded");
                            return;
                        }
                        if (!TextUtils.isEmpty(item.mediaPath) && !item.uploaded && !item.mediaPath.startsWith("http")) {
                            itemIndex = 0;
                            dialog.showError("Post story failed, some media cannot be uploaded");
                            return;
                        }
                    }
                    publishStory();
                }
            } else {
                publishStory();
            }
        }
    }

    private void createCatalog() {
        dialog.setMessage("Creating catalog");

        ApiRepository repository = ApiRepository.getInstance();
        // Saves a story with no catalog id and no content. The returned id becomes catalogId for
        // every later request. Facebook sharing is sent as false here and is decided only at
        // publish time.
        call = repository.saveSponsoredStory(AppInfo.getId(), null, catalog.name,
                null, notify, description, null, null, null, !commentsDisabled, shareable,
                null, null, showOnProfile, false, title, album, subtitle,
                new ApiCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        catalogId = result.value.id;
                        processNext();
                    }

                    @Override
                    public void onError(String[] errors, Throwable ex) {
                        // When ErrorHandler.hasError reports errors, the dialog is dismissed and
                        // ErrorHandler shows them. Otherwise the message appears in the dialog and
                        // catalogId stays empty, so onRetry repeats this step.
                        if (ErrorHandler.hasError(errors)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, ex);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errors, ex));
                        }
                    }
                });
    }

    private void createCatalogCover() {
        dialog.setMessage("Creating catalog cover");

        ApiRepository repository = ApiRepository.getInstance();
        // Creates a record named "image_0" under the catalog. Its id becomes coverId, which is the
        // upload target in uploadCatalogCover and the cover sent by publishStory.
        call = repository.saveRecord(AppInfo.getId(), catalogId, "image_0", null, null,
                new ApiCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        catalog.coverId = result.value.id;
                        processNext();
                    }

                    @Override
                    public void onError(String[] errors, Throwable ex) {
                        if (ErrorHandler.hasError(errors)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, ex);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errors, ex));
                        }
                    }
                });
    }

    private void uploadCatalogCover() {
        dialog.setMessage("Uploading catalog cover");
        // Zeroed so the error path removes only this request's bytes from uploadedBytes.
        requestBytes = 0;

        ApiRepository repository = ApiRepository.getInstance();
        File file = new File(catalog.coverPath);
        call = repository.uploadPicture(AppInfo.getId(), catalogId, file, catalog.coverId,
                new ProgressListener(), new ApiCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        catalog.coverUploaded = true;
                        processNext();
                    }

                    @Override
                    public void onError(String[] errors, Throwable ex) {
                        // Takes back the progress counted for this failed upload before the error
                        // is reported.
                        uploadedBytes -= requestBytes;
                        if (ErrorHandler.hasError(errors)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, ex);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errors, ex));
                        }
                    }

                });
    }

    private void createImageContent(final int index) {
        dialog.setMessage("Creating image content");

        MediaItem item = items.get(index);

        // A name is sent only for a new record, for example "image_2" for index 2. An existing
        // imageId is passed instead, together with the caption.
        String name = null;
        if (TextUtils.isEmpty(item.imageId)) {
            name = "image_" + index;
        }

        ApiRepository repository = ApiRepository.getInstance();
        call = repository.saveRecord(AppInfo.getId(), catalogId, name, item.imageId, item.caption, new ApiCallback<CommonResponse>() {

            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // An id the caller already set is kept. created is set in either case, so the next
                // pass moves on to the upload.
                if (TextUtils.isEmpty(items.get(index).imageId)) {
                    items.get(index).imageId = result.value.id;
                }

                items.get(index).created = true;

                processNext();
            }

            @Override
            public void onError(String[] errors, Throwable ex) {
                if (ErrorHandler.hasError(errors)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, ex);
                } else {
                    // A non-blocking error skips the item instead of stopping. The item keeps its
                    // local path and uploaded stays false, so the check after the last item blocks
                    // publishing and the retry comes back to it.
                    itemIndex ++;
                    processNext();
                }
            }
        });
    }

    private void uploadImageContent(final int index) {
        dialog.setMessage("Uploading image content");

        requestBytes = 0;

        ApiCallback callback = new ApiCallback<CommonResponse>() {

            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // Success marks the item uploaded and moves to the next item.
                items.get(index).uploaded = true;
                itemIndex ++;
                processNext();
            }

            @Override
            public void onError(String[] errors, Throwable ex) {
                // Removes this request's counted bytes, as in the cover upload.
                uploadedBytes -= requestBytes;
                if (ErrorHandler.hasError(errors)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, ex);
                } else {
                    itemIndex ++;
                    processNext();
                }
            }
        };

        MediaItem item = items.get(index);

        ApiRepository repository = ApiRepository.getInstance();

        File file = new File(item.imagePath);
        call = repository.uploadPicture(AppInfo.getId(), catalogId, file, item.imageId,
                new ProgressListener(), callback);
    }

    private void createMediaContent(final int index) {
        dialog.setMessage("Creating media content");

        MediaItem item = items.get(index);

        String name = null;
        // Names a new record "media_" + index, for example "media_0". An existing mediaId is sent
        // to update that record instead.
        if (TextUtils.isEmpty(item.mediaId)) {
            name = "media_" + index;
        }

        ApiRepository repository = ApiRepository.getInstance();
        // The width, height, duration and size strings from the item are sent with the record.
        call = repository.saveWithPrice(AppInfo.getId(), catalogId,
                name, item.mediaId, item.mediaWidth, item.mediaHeight,
                item.mediaDuration, item.mediaSize, new ApiCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        // Keeps an id set by the caller and stores the returned id only for a new
                        // record.
                        if (TextUtils.isEmpty(items.get(index).mediaId)) {
                            items.get(index).mediaId = result.value.id;
                        }
                        items.get(index).created = true;
                        processNext();
                    }

                    @Override
                    public void onError(String[] errors, Throwable ex) {
                        if (ErrorHandler.hasError(errors)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, ex);
                        } else {
                            // Skips the item in the same way as createImageContent. The check
                            // after the last item catches a local file left unsent.
                            itemIndex ++;
                            processNext();
                        }
                    }
                });
    }

    private void uploadMediaContent(final int index) {
        dialog.setMessage("Uploading media content");

        requestBytes = 0;

        ApiCallback callback = new ApiCallback<CommonResponse>() {

            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                items.get(index).uploaded = true;
                itemIndex ++;
                processNext();
            }

            @Override
            public void onError(String[] errors, Throwable ex) {
                // Takes back the bytes counted by this failed media upload.
                uploadedBytes -= requestBytes;
                if (ErrorHandler.hasError(errors)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ErrorHandler.showError(activity, errors, ex);
                } else {
                    itemIndex ++;
                    processNext();
                }
            }
        };

        MediaItem item = items.get(index);

        ApiRepository repository = ApiRepository.getInstance();

        File file = new File(item.mediaPath);
        call = repository.uploadMedia(AppInfo.getId(), catalogId, file, item.mediaId,
                new ProgressListener(), callback);
    }

    private void publishStory() {
        dialog.setMessage("Publishing story");

        // Each item adds one string, checked in this order: image id, media id, YouTube id, then
        // text. Items with imageId "5" and text "Hi" give ["bill_pic_5","Hi"].
        String content = "[]";
        if (items.size() > 0) {
            JsonArray array = new JsonArray();
            for (MediaItem item : items) {
                if (!TextUtils.isEmpty(item.imageId)) {
                    array.add("bill_pic_" + item.imageId);
                } else if (!TextUtils.isEmpty(item.mediaId)) {
                    array.add("bill_media_" + item.mediaId);
                } else if (!TextUtils.isEmpty(item.youtubeId)) {
                    array.add("bill_youtube_" + item.youtubeId);
                } else {
                    array.add(item.text);
                }
            }

            content = array.toString();
        }

        ApiRepository repository = ApiRepository.getInstance();
        // Saves the story into the existing catalog with "now", the cover id and the tag. The
        // comments flag is inverted, so commentsDisabled true sends false.
        call = repository.saveSponsoredStory(AppInfo.getId(), catalogId, catalog.name, content,
                notify, description, "now", catalog.coverId, tag, !commentsDisabled, shareable,
                null, null, showOnProfile, shareToFacebook, title, album, subtitle,
                new ApiCallback<CommonResponse>() {

                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        onPublished();
                    }

                    @Override
                    public void onError(String[] errors, Throwable ex) {
                        if (ErrorHandler.hasError(errors)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ErrorHandler.showError(activity, errors, ex);
                        } else {
                            dialog.showError(ErrorHandler.getErrorMessage(activity, errors, ex));
                        }
                    }

                });
    }

    private void onPublished() {
        // Shows full progress with a spinner while the optional Facebook share runs.
        dialog.setProgress(100L);
        dialog.setSpinning(true);

        // Whether to share is decided by ErrorHandler.isFacebookConnected.
        if (ErrorHandler.isFacebookConnected()) {
            shareToFacebook();
        } else {
            finishPosting();
        }
    }

    /**
     * The manager given here is what shareStoryToFacebook receives. If it is never set, null is
     * passed.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    private void shareToFacebook() {
        dialog.setMessage("Sharing to facebook...");

        // Success, cancel and error each show their own message and then finish after the same
        // delay, so a failed share does not fail the story.
        ErrorHandler.shareStoryToFacebook(activity, catalogId, callbackManager, new FacebookCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResult((Sharer.Result) o);
            }


            public void handleResult(Sharer.Result result) {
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
                // The 1500 ms delay leaves the sharing message on screen before the done state
                // replaces it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishPosting();
                    }
                }, 1500);
            }
        });
    }

    private void finishPosting() {
        // Setting finished makes onClose report onFinished. The application's image cache is
        // cleared after the success message is shown.
        finished = true;
        dialog.setProgress(100L);
        dialog.showDone(activity.getString(R.string.create_story_success));

        BillionsApplication application = (BillionsApplication) activity.getApplication();
        application.clearImageCache();
    }

    /**
     * coverId is filled by createCatalogCover and coverUploaded by uploadCatalogCover, and
     * processNext reads both to pick the next cover step.
     */
    public static class Catalog {
        public String name;
        public String coverId;
        public String coverPath;
        public boolean coverUploaded;
    }

    /**
     * One story entry, made of text, an image, media or a YouTube id. created and uploaded are
     * package-private progress flags shared by the image and media steps. A preset imageId or
     * mediaId makes the create step update that record.
     */
    public static class MediaItem {
        public String text;
        public String imageId;
        public String imagePath;
        public String caption;
        public String mediaId;
        public String mediaPath;
        public String mediaWidth;
        public String mediaHeight;
        public String mediaDuration;
        public String mediaSize;
        boolean created;
        boolean uploaded;
        public String youtubeId;
    }

    /**
     * Called from the dialog's onClose: onFinished after finishPosting has run, otherwise
     * onFailed.
     */
    public interface PublishListener {
        void onFailed();

        void onFinished();
    }

    /**
     * A new instance is made for each upload. The counters it changes belong to the outer
     * publisher, so progress adds up across files.
     */
    class ProgressListener implements ProgressRequestBody.ProgressListener {

        @Override
        public void onProgress(int progress, long current, long total) {
            // Both counters grow by current, so requestBytes holds what this request has added for
            // rollback on error.
            requestBytes += current;
            uploadedBytes += current;

            // Posting to the main looper keeps dialog updates on the UI thread, whichever thread
            // reports progress.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Overall percentage across every file of the story
                        int p = (int) (((float) uploadedBytes / (float) totalBytes) * 100);
                        // For example, 500 uploaded bytes of 2000 gives 25. Any result above 100
                        // is clamped and shown with "Please wait". With totalBytes 0 and some
                        // bytes uploaded, the division gives infinity, the cast gives
                        // Integer.MAX_VALUE, and the clamp shows 100.
                        if (p > 100) {
                            dialog.setMessage("Please wait");
                            p = 100;
                        }
                        dialog.setProgress(p);
                    } catch (NullPointerException ex) {
                        // A NullPointerException from the dialog only prints a stack trace and
                        // skips this update.
                        ex.printStackTrace();
                    }
                }
            });
        }

    }
}
