/*
 * Holds the shared state and steps of a story upload run for UploadService, leaving content files
 * and the final publish to subclasses. The constructor copies the service's draftId and calls
 * initUpload, which creates the notification channel, opens the draft store and calls
 * computeTotalSize. start() creates the remote story when the draft has no remoteId, uploads the
 * cover, then hands control to uploadNextFile. Progress accumulates in uploadedBytes against
 * totalBytes. All notifications use id 1, the same id passed to startForeground, so each replaces
 * the foreground notification.
 */
package com.elveria.app.feature.story_maker.upload2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.feature.story_maker.StoryMakerProgressActivity;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryModels.StoryInfo;
import com.elveria.app.feature.story_maker.upload.ImageUploadTask;
import com.elveria.app.feature.story_maker.upload.UploadListener;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;

import java.io.File;

public abstract class StoryUploadTask {
    final int mode = 1;
    UploadService service;
    protected int draftId;
    protected StoryDao draftStore;
    protected NotificationManagerCompat notificationManager;
    protected StoryInfo draft;
    /**
     * Sum of the file sizes counted by computeTotalSize. initUpload zeroes it, and later calls add
     * to it.
     */
    protected long totalBytes;
    protected long uploadedBytes;
    /**
     * Percentage derived in addUploadedBytes.
     */
    protected int progress;
    private long startTime;

    protected StoryUploadTask(UploadService service) {
        this.service = service;
        draftId = this.service.draftId;
        // initUpload calls computeTotalSize, which a subclass overrides; that override runs during
        // this constructor, before the subclass's own field initializers.
        initUpload();
    }

    protected void computeTotalSize() {
        // Reloads draft from draftStore each time, so values written through draftStore during the
        // run show up in draft.
        draft = draftStore.getStory(draftId);
        if (!TextUtils.isEmpty(draft.coverFile)) {
            File cover = new File(draft.coverFile);
            if (cover.exists()) {
                totalBytes += cover.length();
            }
        }

        // The draft's video file, if present, is counted as well.
        if (!TextUtils.isEmpty(draft.videoFile)) {
            File cover = new File(draft.videoFile);
            if (cover.exists()) {
                totalBytes += cover.length();
            }
        }
    }

    void initUpload() {
        notificationManager = NotificationManagerCompat.from(getContext());
        // From Android O on, a notification is only shown (and startForeground only accepted)
        // in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("upload_story", "Upload Story", NotificationManager.IMPORTANCE_LOW));
        }
        // Must be set before computeTotalSize, which reads the draft through it.
        draftStore = StoryDao.getInstance(getContext());
        totalBytes = 0;
        uploadedBytes = 0;
        progress = 0;
        computeTotalSize();
    }

    protected Context getContext() {
        return service.getApplicationContext();
    }

    protected void sendProgressBroadcast(String action, String message, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra("message", message);
        intent.putExtra("progress", progress);
        getContext().sendBroadcast(intent);
    }

    void start() {
        // Used as the timestamp of every notification built afterwards.
        startTime = System.currentTimeMillis();
        Notification notification = buildProgressNotification(0, "Creating story...");
        service.startForeground(1, notification);
        sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Creating story...", 1);
        // A draft never sent before has no remoteId. Create the remote story first, and store the
        // returned id on draft and under "id" in draftStore, because uploads use it as their key.
        if (TextUtils.isEmpty(draft.remoteId)) {
            boolean hasExtra = !TextUtils.isEmpty(draft.extraJson) && !draft.extraJson.equalsIgnoreCase("{}");
            ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), null, draft.title, null, draft.isPrivate, draft.categories, null, null, null, !draft.enableComment, draft.enableWhisper, null, null, hasExtra, false, draft.price, new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(ResultWrapper<CommonResponse> data) {
                    draft.remoteId = data.value.id;
                    draftStore.updateStoryString(draftId, "id", draft.remoteId);
                    uploadCover();
                }

                @Override
                public void onError(String[] error, Throwable t) {
                    notificationManager.notify(1, buildFailedNotification());
                    sendProgressBroadcast("upload.story.ACTION_FAILED", null, 0);
                    service.uploading = false;
                }
            });
        } else {
            uploadCover();
        }
    }


    void uploadCover() {
        // No cover, or one already uploaded on an earlier run: go straight to the content files.
        if (TextUtils.isEmpty(draft.coverFile) || (!TextUtils.isEmpty(draft.coverFile) && draft.coverUploaded)) {
            uploadNextFile();
            return;
        }
        File coverFile = new File(draft.coverFile);
        if (coverFile.exists()) {
            ImageUploadTask task = new ImageUploadTask.ImageUploadBuilder().withFile(coverFile).withKey(draft.remoteId).withListener(new UploadListener() {
                @Override
                public void onIdReady(String id) {
                    draftStore.updateStoryString(draftId, "cover_id", id);
                }

                @Override
                public void onComplete() {
                    // Only the stored flag is set, not draft.coverUploaded. canPublish sees it
                    // after computeTotalSize reloads draft.
                    draftStore.updateStoryBoolean(draftId, "cover_uploaded", true);
                    uploadNextFile();
                }

                @Override
                public void onFailed(String[] error, Throwable t) {
                    // Failures do not stop the run; canPublish later blocks publishing because the
                    // cover is not marked uploaded.
                    uploadNextFile();
                }

                @Override
                public void onError(String[] error, Throwable t, long uploaded) {
                    // Takes back the bytes this failed attempt had counted, so progress drops by
                    // that amount.
                    uploadedBytes -= uploaded;
                    uploadNextFile();
                }

                @Override
                public void onProgress(long bytes) {
                    addUploadedBytes(bytes);
                    notificationManager.notify(1, buildProgressNotification(progress, "Uploading cover image..."));
                    sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Uploading cover image...", progress);
                }
            }).build();
            service.getHandler().post(task);
        } else {
            // A cover path whose file is gone is skipped, yet canPublish still blocks publishing
            // because coverUploaded stays false.
            uploadNextFile();
        }
    }

    void addUploadedBytes(long value) {
        uploadedBytes += value;
        // The division is done in double before scaling. Example: 300 of 1200 bytes gives 0.25, so
        // progress is 25 after the int cast truncates.
        progress = (int) (((double) uploadedBytes / totalBytes) * 100);
    }

    Notification buildProgressNotification(int progress, String message) {
        // A progress of 0 or less shows an indeterminate bar.
        return createNotificationBuilder()
                .setContentText(message)
                .setProgress(100, progress, progress <= 0)
                .build();
    }

    Notification buildCompletedNotification() {
        // Clears the content intent set by createNotificationBuilder, so tapping the finished
        // notification opens nothing.
        return createNotificationBuilder()
                .setContentText("Story uploaded")
                .setContentIntent(null)
                .build();
    }

    Notification buildFailedNotification() {
        // The Retry action restarts UploadService with the same draft_id.
        Intent intent = new Intent(getContext(), UploadService.class);
        intent.putExtra("draft_id", draftId);
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return createNotificationBuilder()
                .setContentText("Upload story failed")
                .setContentIntent(null)
                .addAction(new NotificationCompat.Action(R.drawable.ic_vector_upload_black, "Retry", pendingIntent))
                .build();
    }

    /**
     * The channel id matches the channel created in initUpload. Tapping opens
     * StoryMakerProgressActivity for this draft, reusing an instance already on top.
     */
    NotificationCompat.Builder createNotificationBuilder() {
        Intent viewIntent = new Intent(getContext(), StoryMakerProgressActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viewIntent.putExtra("draft_id", draftId);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(getContext(), "upload_story")
                .setContentTitle("Upload Story")
                .setSmallIcon(R.drawable.ic_notif_generated)
                .setWhen(startTime)
                .setContentIntent(pendingIntent)
                .setOngoing(false);

    }

    /**
     * Decides, after the last file, whether the story may be published.
     */
    protected abstract boolean canPublish();

    /**
     * Called after the cover step and again from each file upload's callbacks.
     */
    protected abstract void uploadNextFile();

    /**
     * Sends the final story content; its callbacks end the run.
     */
    protected abstract void publishStory();
}
