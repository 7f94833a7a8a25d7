/*
 * Uploads a story draft's video file and then publishes the story through the API, reporting
 * progress with a notification and broadcasts. uploadNextFile builds a FileUploadTask and posts it
 * to the service's handler. When the upload completes, the task marks the video as uploaded,
 * recomputes the total size, and publishes if canPublish allows. Every path that ends the process
 * (publish success, publish failure, upload error, or nothing to publish) clears
 * service.uploading. All notifications use id 1, so each one replaces the one before.
 */
package com.elveria.app.feature.story_maker.upload2;

import android.app.Notification;
import android.text.TextUtils;

import com.elveria.app.feature.story_maker.upload.BaseUploadListener;
import com.elveria.app.feature.story_maker.upload.FileUploadTask;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;

import java.io.File;

public class StoryUploadTask2 extends StoryUploadTask implements Runnable {

    public StoryUploadTask2(UploadService service) {
        super(service);
    }

    @Override
    protected void uploadNextFile() {
        // Only the draft's video file is uploaded here, keyed by the draft's remote id.
        File file = new File(draft.videoFile);

        FileUploadTask uploadTask = new FileUploadTask.FileUploadBuilder().withFile(file).withKey(draft.remoteId)
                .withListener(new BaseUploadListener() {
                    @Override
                    public void onProgress(long uploadedBytes) {
                        // Each progress report adds to the shared byte count first, so that the
                        // notification and the broadcast both show the updated progress value.
                        addUploadedBytes(uploadedBytes);
                        notificationManager.notify(1, buildProgressNotification(progress, "Uploading video..."));
                        sendProgressBroadcast("upload.story.ACTION_PROGRESS", "Uploading video...", progress);
                    }

                    @Override
                    public void onComplete() {
                        // The uploaded flag is stored in the draft store so the draft records that
                        // the video is already on the server.
                        draftStore.updateStoryBoolean(draftId, "video_file_uploaded", true);
                        computeTotalSize();
                        if (canPublish()) {
                            publishStory();
                        } else {
                            notificationManager.notify(1, buildFailedNotification());
                            sendProgressBroadcast("upload.story.ACTION_FAILED", null, 0);
                            service.uploading = false;
                        }
                    }

                    @Override
                    public void onError(String[] path, Throwable ex, long uploadedBytes) {
                        notificationManager.notify(1, buildFailedNotification());
                        sendProgressBroadcast("upload.story.ACTION_FAILED", null, 0);
                        service.uploading = false;
                    }


                }).build();

        // The upload runs as a task on the service handler's looper, not on the caller's thread.
        service.getHandler().post(uploadTask);
    }

    // The story can be published once either the image or the video has been uploaded.
    @Override
    protected boolean canPublish() {
        // Example: an empty coverFile with a videoFile whose videoFileUploaded flag is true still
        // returns true through the second clause.
        boolean uploadedFile = !TextUtils.isEmpty(this.draft.coverFile) && draft.coverUploaded;
        uploadedFile = uploadedFile || (!TextUtils.isEmpty(this.draft.videoFile) && draft.videoFileUploaded);

        return uploadedFile;
    }

    @Override
    protected void publishStory() {
        Notification notification = buildProgressNotification(0, "Publishing story...");
        notificationManager.notify(1, notification);

        // An empty extraJson or the literal "{}" counts as having no extra data, so only real
        // content sets the flag.
        final boolean hasExtra = !TextUtils.isEmpty(draft.extraJson) && !draft.extraJson.equalsIgnoreCase("{}");

        // Publishes with "now" as the schedule value, and passes the negation of enableComment.
        ApiRepository.getInstance().saveStoryWithSponsor(
                AppInfo.getId(),
                this.draft.remoteId,
                this.draft.title,
                null,
                this.draft.isPrivate,
                this.draft.categories,
                "now",
                this.draft.coverId,
                null,
                !this.draft.enableComment,
                this.draft.enableWhisper,
                null,
                null,
                hasExtra,
                null,
                this.draft.price,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        Notification notification = buildCompletedNotification();
                        notificationManager.notify(1, notification);
                        sendProgressBroadcast("upload.story.ACTION_COMPLETED", "Completed", 100);
                        // Passing false leaves the completion notification visible after the
                        // service leaves the foreground.
                        service.stopForeground(false);
                        // The local draft is deleted only after a successful publish; on failure
                        // it is kept so the story can be uploaded again.
                        draftStore.deleteStory(draftId);
                        service.uploading = false;
                    }

                    @Override
                    public void onError(String[] err, Throwable ex) {
                        notificationManager.notify(1, buildFailedNotification());
                        sendProgressBroadcast("upload.story.ACTION_FAILED", null, 0);
                        service.uploading = false;
                    }
                }
        );
    }

    @Override
    public void run() {
        // Lets the task be posted or run as a Runnable, which simply calls start.
        start();
    }
}
