/*
 * Uploads a story draft whose content items each carry an option image, then publishes it. run()
 * calls the inherited start(), which creates the remote story if needed and uploads the cover.
 * uploadNextFile then walks pendingItems one file at a time, and each upload's callback posts the
 * next. When the list is done, computeTotalSize reloads the draft and items from storage,
 * canPublish checks the upload flags, and updateContentData hands over to publishStory, which
 * sends each item's label and picture id. Each step reports through notification id 1 and a
 * broadcast, and a failure clears service.uploading.
 */
package com.elveria.app.feature.story_maker.upload2;

import android.app.Notification;
import android.text.TextUtils;

import com.elveria.app.feature.story_maker.storage.StoryContentDao;
import com.elveria.app.feature.story_maker.storage.StoryContentModel.StoryContentItem;
import com.elveria.app.feature.story_maker.upload.ImageUploadTask;
import com.elveria.app.feature.story_maker.upload.UploadListener;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class ImageStoryUploadTask extends StoryUploadTask implements Runnable {
    /**
     * itemStore, items, pendingItems and updateItems have no initializers, so the values
     * computeTotalSize gives them while the super constructor runs are kept.
     */
    StoryContentDao itemStore;
    /**
     * Position in pendingItems of the file being uploaded. It starts before the first element, and
     * each call of uploadNextFile advances it once.
     */
    int fileIndex = -1;
    int updateIndex = -1;
    ArrayList<StoryContentItem> items;
    /**
     * Items whose option image file exists on disk, in the order getContents returned them.
     */
    ArrayList<StoryContentItem> pendingItems;
    /**
     * Never filled in this class, so updateContentData finds it empty and goes straight to
     * publishStory.
     */
    ArrayList<StoryContentItem> updateItems;

    public ImageStoryUploadTask(UploadService service) {
        super(service);
    }

    @Override
    protected void computeTotalSize() {
        // The base call reloads draft and adds the cover and video file sizes to totalBytes before
        // the image sizes below.
        super.computeTotalSize();
        itemStore = StoryContentDao.getInstance(getContext());
        // Rebuilt on every call, so flags such as uploaded come from what itemStore returns now,
        // not from the objects of the last pass.
        items = itemStore.getContents(draftId);
        pendingItems = new ArrayList<>();
        updateItems = new ArrayList<>();
        if (items.size() > 0) {
            for (StoryContentItem item : items) {
                if (!TextUtils.isEmpty(item.optionImagePath)) {
                    File image = new File(item.optionImagePath);
                    // A path whose file no longer exists is left out of pendingItems, so that item
                    // is neither uploaded nor checked by canPublish.
                    if (image.exists()) {
                        pendingItems.add(item);
                        totalBytes += image.length();
                    }
                }
            }
        }
    }

    @Override
    protected void uploadNextFile() {
        // No image to upload: reload and go straight to the publish check, which then only looks
        // at the cover.
        if (pendingItems.size() == 0) {
            computeTotalSize();
            if (canPublish()) {
                updateContentData();
            } else {
                notificationManager.notify(1, buildFailedNotification());
                sendProgressBroadcast("upload.story.ACTION_FAILED", "Upload story failed", 0);
                service.uploading = false;
            }
        } else {
            fileIndex++;
            // All files have been tried. Example with two pending items: calls move fileIndex from
            // -1 to 0 and then 1, each starting an upload, and the third call reaches 2 and ends
            // the loop.
            if (fileIndex == pendingItems.size()) {
                // Reloads the draft and items so canPublish sees the flags the upload callbacks
                // wrote to storage.
                computeTotalSize();
                if (canPublish()) {
                    updateContentData();
                } else {
                    notificationManager.notify(1, buildFailedNotification());
                    sendProgressBroadcast("upload.story.ACTION_FAILED", "Upload story failed", 0);
                    service.uploading = false;
                }
            } else {
                StoryContentItem item = pendingItems.get(fileIndex);
                // Already uploaded on an earlier run: skip it by recursing, which advances
                // fileIndex again.
                if (item.uploaded) {
                    uploadNextFile();
                } else {
                    File image = new File(item.optionImagePath);
                    // Only one upload is in flight, since the next is started only from this
                    // listener's callbacks; fileIndex therefore still points at this item when
                    // they run.
                    ImageUploadTask task = new ImageUploadTask.ImageUploadBuilder().withFile(image).withKey(draft.remoteId)
                            .withListener(new UploadListener() {
                                @Override
                                public void onIdReady(String id) {
                                    // Records the server-assigned id against the item's contentId
                                    // in itemStore.
                                    StoryContentItem item = pendingItems.get(fileIndex);
                                    itemStore.updateContentId(id, item.contentId, draftId);
                                }

                                @Override
                                public void onFailed(String[] error, Throwable t) {
                                    uploadNextFile();
                                }

                                @Override
                                public void onComplete() {
                                    // The flag is set in memory and in itemStore, because the
                                    // end-of-loop reload replaces these objects with the stored
                                    // ones.
                                    pendingItems.get(fileIndex).uploaded = true;
                                    itemStore.updateUploaded(true, pendingItems.get(fileIndex).contentId, draftId);
                                    uploadNextFile();
                                }

                                @Override
                                public void onError(String[] error, Throwable t, long uploaded) {
                                    uploadNextFile();
                                }

                                @Override
                                public void onProgress(long bytes) {
                                    // Progress counts the cover and all files together against
                                    // totalBytes.
                                    addUploadedBytes(bytes);
                                    notificationManager.notify(1, buildProgressNotification(progress, "Uploading image..."));
                                    sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Uploading image...", progress);
                                }
                            }).build();
                    // The upload runs when the service's handler picks it up, not on this call's
                    // stack.
                    service.getHandler().post(task);
                }
            }
        }
    }

    void updateContentData() {
        notificationManager.notify(1, buildProgressNotification(progress, "Updating content data..."));
        sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Updating content data...", progress);
        if (updateItems.size() == 0) {
            publishStory();
        } else {
            updateIndex++;
            if (updateIndex == updateItems.size()) {
                computeTotalSize();
                if (allUpdated()) {
                    publishStory();
                } else {
                    notificationManager.notify(1, buildFailedNotification());
                    sendProgressBroadcast("upload.story.ACTION_FAILED", "Upload story failed", 0);
                    service.uploading = false;
                }
            } else {
                StoryContentItem item = updateItems.get(updateIndex);
                if (!item.edited) {
                    updateContentData();
                } else {
                    // Sends the item's edited metadata. Either outcome moves on to the next item,
                    // and only success clears the edited flag.
                    ApiRepository.getInstance().saveWithPrice(AppInfo.getId(), draft.remoteId, null, item.id, item.meta, item.mediaDesc, item.mediaPrice, item.title, new ApiCallback<CommonResponse>() {
                        @Override
                        public void onSuccess(ResultWrapper<CommonResponse> data) {
                            updateItems.get(updateIndex).edited = false;
                            itemStore.updateEdited(false, updateItems.get(updateIndex).contentId, draftId);
                            updateContentData();
                        }

                        @Override
                        public void onError(String[] error, Throwable t) {
                            updateContentData();
                        }
                    });
                }
            }
        }

    }

    @Override
    protected boolean canPublish() {
        // A cover that is set but not marked uploaded blocks publishing. draft is the copy just
        // reloaded by computeTotalSize.
        if (!TextUtils.isEmpty(draft.coverFile) && !draft.coverUploaded) {
            return false;
        }
        for (StoryContentItem item : pendingItems) {
            if (!TextUtils.isEmpty(item.optionImagePath) && !item.uploaded) {
                return false;
            }
        }
        return true;
    }

    boolean allUpdated() {
        for (StoryContentItem item : updateItems) {
            if (item.edited) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void publishStory() {
        Notification notification = buildProgressNotification(0, "Publishing story...");
        notificationManager.notify(1, notification);
        String content = null;
        // Builds one JSON object keyed by each item's key, each value holding its label and
        // pic_id. With no items, content stays null.
        if (items.size() > 0) {
            JsonObject contentObj = new JsonObject();
            for (StoryContentItem item : items) {
                JsonObject obj1 = new JsonObject();
                obj1.addProperty("label", item.optionLabel);
                obj1.addProperty("pic_id", item.id);
                contentObj.add(item.key, obj1);
            }
            content = contentObj.toString();
        }

        // The comment argument receives the negation of draft.enableComment.
        ApiRepository.getInstance().saveQuestion(AppInfo.getId(), draft.remoteId, draft.title, content, draft.isPrivate, draft.categories, draft.enablePolls, "now", draft.coverId, draft.customPush, !draft.enableComment, draft.enableWhisper, draft.enableCustomPush, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> data) {
                Notification notification = buildCompletedNotification();
                notificationManager.notify(1, notification);
                sendProgressBroadcast("upload.story.ACTION_COMPLETED", "Completed", 100);
                // stopForeground(false) leaves the completed notification shown. The draft is
                // deleted only after the server accepted the publish.
                service.stopForeground(false);
                draftStore.deleteStory(draftId);
                service.uploading = false;
            }

            @Override
            public void onError(String[] error, Throwable t) {
                notificationManager.notify(1, buildFailedNotification());
                sendProgressBroadcast("upload.story.ACTION_FAILED", "Publishing story failed", 0);
                service.uploading = false;
            }
        });
    }


    @Override
    public void run() {
        start();
    }
}
