/*
 * Uploads a story draft built from text, image, audio and video items, then publishes it as an
 * ordered list. After the inherited start() creates the remote story and uploads the cover,
 * uploadNextFile walks pendingItems one file at a time and picks an image or media upload by item
 * type. ItemUploadListener chains each finished upload to the next. At the end, computeTotalSize
 * reloads everything from storage and canPublish checks the upload flags. updateContentData then
 * sends edited audio and video metadata one item at a time, and publishStory sends the content
 * list. Failures update notification id 1, send a broadcast and clear service.uploading.
 */
package com.elveria.app.feature.story_maker.upload2;

import android.app.Notification;
import android.text.TextUtils;

import com.elveria.app.feature.story_maker.storage.StoryContentDao;
import com.elveria.app.feature.story_maker.storage.StoryContentModel.StoryContentItem;
import com.elveria.app.feature.story_maker.upload.ImageUploadTask;
import com.elveria.app.feature.story_maker.upload.MediaUploadTask;
import com.elveria.app.feature.story_maker.upload.UploadListener;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.app.util.StringUtils;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;

public class MixedStoryUploadTask extends StoryUploadTask implements Runnable {
    /**
     * itemStore, items, pendingItems and updateItems have no initializers, so the values
     * computeTotalSize gives them during the super constructor are kept.
     */
    StoryContentDao itemStore;
    /**
     * Position in pendingItems of the file being uploaded; uploadNextFile advances it once per
     * call.
     */
    int fileIndex = -1;
    int updateIndex = -1;
    ArrayList<StoryContentItem> items;
    /**
     * Items whose file for their type exists on disk, in the order getContents returned them.
     */
    ArrayList<StoryContentItem> pendingItems;
    /**
     * Audio and video items still marked edited; updateContentData walks it with updateIndex.
     */
    ArrayList<StoryContentItem> updateItems;

    public MixedStoryUploadTask(UploadService service) {
        super(service);
    }

    @Override
    protected void computeTotalSize() {
        // The base call reloads draft and counts the cover and video file sizes before the item
        // files below.
        super.computeTotalSize();
        itemStore = StoryContentDao.getInstance(getContext());
        // Rebuilt on every call, so uploaded and edited flags come from what itemStore returns
        // now.
        items = itemStore.getContents(draftId);
        pendingItems = new ArrayList<>();
        updateItems = new ArrayList<>();
        if (items.size() > 0) {
            // content types: 1 = image, 3 = audio, 2 = video
            for (StoryContentItem item : items) {
                // An item adds at most one file, chosen by its type; a path set on a different
                // type is ignored.
                if (item.type == 1 && !TextUtils.isEmpty(item.imagePath)) {
                    File image = new File(item.imagePath);
                    if (image.exists()) {
                        pendingItems.add(item);
                        totalBytes += image.length();
                    }
                }
                if (item.type == 3 && !TextUtils.isEmpty(item.audioPath)) {
                    File audio = new File(item.audioPath);
                    if (audio.exists()) {
                        pendingItems.add(item);
                        totalBytes += audio.length();
                    }
                }

                if (item.type == 2 && !TextUtils.isEmpty(item.videoPath)) {
                    File video = new File(item.videoPath);
                    if (video.exists()) {
                        pendingItems.add(item);
                        totalBytes += video.length();
                    }
                }
                // Edited audio or video items are queued for a metadata update whether or not
                // their file is still pending.
                if ((item.type == 3 || item.type == 2) && item.edited) {
                    updateItems.add(item);
                }
            }
        }
    }

    @Override
    protected boolean canPublish() {
        if (!TextUtils.isEmpty(draft.coverFile) && !draft.coverUploaded) {
            return false;
        }
        for (StoryContentItem item : pendingItems) {
            // Every pending item has a non-empty path, and one uploaded flag covers the whole
            // item, so any pending item not yet uploaded blocks publishing.
            if (!TextUtils.isEmpty(item.imagePath) && !item.uploaded) {
                return false;
            }
            if (!TextUtils.isEmpty(item.videoPath) && !item.uploaded) {
                return false;
            }
            if (!TextUtils.isEmpty(item.audioPath) && !item.uploaded) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after the reload in updateContentData, which rebuilds updateItems from the items still
     * edited. It therefore passes only when no audio or video item is left edited in storage.
     */
    boolean allUpdated() {
        for (StoryContentItem item : updateItems) {
            if (item.edited) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void uploadNextFile() {
        // No file to upload: reload and go straight to the publish check, which then only looks at
        // the cover.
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
            // All files have been tried. Example with two pending items: fileIndex goes -1, 0, 1
            // over two uploads, and the third call reaches 2 and ends the loop.
            if (fileIndex == pendingItems.size()) {
                // Reloads the draft and items so canPublish sees the flags the callbacks stored.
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
                    // task ends up non-null, because pendingItems only holds items of types 1, 2
                    // and 3.
                    Runnable task = null;
                    if (item.type == 1) {
                        File image = new File(item.imagePath);
                        task = new ImageUploadTask.ImageUploadBuilder().withFile(image).withKey(draft.remoteId)
                                .withListener(new ItemUploadListener("Uploading image...")).build();
                    } else if (item.type == 3) {
                        File file = new File(item.audioPath);
                        // Audio and video go through MediaUploadTask, with the item's meta, title,
                        // mediaDesc and mediaPrice passed as title, extra, description and
                        // category.
                        task = new MediaUploadTask.MediaUploadBuilder().withFile(file).withKey(draft.remoteId)
                                .withTitle(item.meta).withExtra(item.title).withDescription(item.mediaDesc)
                                .withCategory(item.mediaPrice).withListener(new ItemUploadListener("Uploading audio...")).build();
                    } else if (item.type == 2) {
                        File file = new File(item.videoPath);
                        task = new MediaUploadTask.MediaUploadBuilder().withFile(file).withKey(draft.remoteId)
                                .withTitle(item.meta).withExtra(item.title).withDescription(item.mediaDesc)
                                .withCategory(item.mediaPrice).withListener(new ItemUploadListener("Uploading video...")).build();
                    }

                    // Only one upload is in flight; the next is posted only from
                    // ItemUploadListener's callbacks.
                    service.getHandler().post(task);
                }
            }
        }
    }

    /**
     * Walks updateItems one request at a time, as uploadNextFile does for files. Each call
     * advances updateIndex, unedited items are skipped by recursion, and each request's callback
     * makes the next call. Example with two edited items: updateIndex goes to 0 and 1, each step
     * sending saveWithPrice, and the third call reaches 2 and runs the final check.
     */
    void updateContentData() {
        notificationManager.notify(1, buildProgressNotification(progress, "Updating content data..."));
        sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Updating content data...", progress);
        // No edited media: publish directly.
        if (updateItems.size() == 0) {
            publishStory();
        } else {
            updateIndex++;
            if (updateIndex == updateItems.size()) {
                // Reload so allUpdated sees the edited flags as stored.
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
                    // Passes item.id with the item's meta, mediaDesc, mediaPrice and title.
                    // onError just moves on and leaves edited set, so the final check fails the
                    // story.
                    ApiRepository.getInstance().saveWithPrice(AppInfo.getId(), draft.remoteId, null, item.id, item.meta, item.mediaDesc, item.mediaPrice, item.title, new ApiCallback<CommonResponse>() {
                        @Override
                        public void onSuccess(ResultWrapper<CommonResponse> data) {
                            // The flag is cleared in memory and in itemStore, because the reload
                            // rebuilds updateItems from storage.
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
    protected void publishStory() {
        Notification notification = buildProgressNotification(0, "Publishing story...");
        notificationManager.notify(1, notification);
        // An empty JSON array is sent when there are no items.
        String content = "[]";
        if (items.size() > 0) {
            JsonArray contentObj = new JsonArray();
            for (StoryContentItem item : items) {
                // Each entry is a string. An image with an id gives "bill_pic_" plus its id, audio
                // gives "bill_media_" plus its id, and video gives up to two entries, a YouTube id
                // first and then its media id. Any other item adds its text, and an image or audio
                // item with an empty id falls through to that last branch too. Example: a text
                // item "Hi" then an image with id 7 gives ["Hi","bill_pic_7"].
                if (item.type == 1 && !TextUtils.isEmpty(item.id)) {
                    contentObj.add("bill_pic_" + item.id);
                } else if (item.type == 3 && !TextUtils.isEmpty(item.id)) {
                    contentObj.add("bill_media_" + item.id);
                } else if (item.type == 2) {
                    if (!TextUtils.isEmpty(item.youtubeUrl)) {
                        contentObj.add("bill_youtube_" + StringUtils.extractVideoId(item.youtubeUrl));
                    }
                    if (!TextUtils.isEmpty(item.id)) {
                        contentObj.add("bill_media_" + item.id);
                    }
                } else {
                    contentObj.add(item.text);
                }
            }
            content = contentObj.toString();
        }
        // Extra data counts as present only when extraJson is non-empty and is not the literal {}
        // in any letter case.
        boolean hasExtra = !TextUtils.isEmpty(draft.extraJson) && !draft.extraJson.equalsIgnoreCase("{}");
        // Unlike the creating call in start(), this call passes the built content, coverId,
        // customPush and enableCustomPush, and the comment argument again takes the negation of
        // enableComment.
        ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), draft.remoteId, draft.title, content, draft.isPrivate, draft.categories, "now", draft.coverId, draft.customPush, !draft.enableComment, draft.enableWhisper, null, null, hasExtra, draft.enableCustomPush, draft.price, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> data) {
                Notification notification = buildCompletedNotification();
                notificationManager.notify(1, notification);
                sendProgressBroadcast("upload.story.ACTION_COMPLETED", "Completed", 100);
                // stopForeground(false) keeps the completed notification visible. The draft is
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

    /**
     * Shared by image, audio and video uploads. It always acts on pendingItems.get(fileIndex),
     * which stays on the item being uploaded because fileIndex changes only when one of these
     * callbacks calls uploadNextFile.
     */
    private class ItemUploadListener implements UploadListener {
        /**
         * Text shown in the notification and broadcast while this file's bytes go up.
         */
        String label;

        ItemUploadListener(String label) {
            this.label = label;
        }

        @Override
        public void onIdReady(String id) {
            // Records the server-assigned id against the item's contentId in itemStore.
            StoryContentItem item = pendingItems.get(fileIndex);
            itemStore.updateContentId(id, item.contentId, draftId);
        }

        @Override
        public void onFailed(String[] error, Throwable t) {
            // A failed file does not stop the loop. The item stays not uploaded, so canPublish
            // fails the story later.
            uploadNextFile();
        }

        @Override
        public void onComplete() {
            // Set in memory and in itemStore, because the end-of-loop reload replaces these
            // objects with the stored ones.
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
            // Progress counts the cover and every file together against totalBytes.
            addUploadedBytes(bytes);
            notificationManager.notify(1, buildProgressNotification(progress, label));
            sendProgressBroadcast("upload.story.ACTION_PROGRESS", label, progress);
        }
    }
}
