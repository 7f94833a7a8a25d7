/*
 * Uploads one media file in up to two steps. When no remote id is known, it first saves a record
 * through saveWithPrice with the title, description, category and extra, keeps the id the server
 * returns, then uploads the file against it; otherwise it uploads straight away. The
 * UploadListener hears onIdReady and onFailed for the record step, and onProgress, onComplete and
 * onError for the upload. Tasks are made only through MediaUploadBuilder, which fills the fields
 * of a privately constructed instance.
 */
package com.elveria.app.feature.story_maker.upload;

import android.text.TextUtils;

import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ProgressRequestBody;

import java.io.File;

public class MediaUploadTask implements Runnable {
    public String key;
    public String remoteId;
    /**
     * Title supplied through the builder; it goes to saveWithPrice as its own argument, separate
     * from the title generated in run.
     */
    public String title;
    public String description;
    public String category;
    public String extra;
    public File file;
    public UploadListener listener;
    /**
     * Last byte count from the progress listener, passed to onError so the caller knows how far
     * the upload got.
     */
    public long uploadedBytes;

    private MediaUploadTask() {
    }


    @Override
    public void run() {
        // The builder has no remoteId setter, so a built task takes this path unless remoteId is
        // assigned on the task afterwards.
        if (TextUtils.isEmpty(remoteId)) {
            // This local hides the title field: the "media_" plus milliseconds string is the third
            // argument, while the builder's title goes in through this.title. The remoteId passed
            // here is still null or empty.
            final String title = "media_" + System.currentTimeMillis();
            ApiRepository.getInstance().saveWithPrice(AppInfo.getId(), key, title, remoteId, this.title, description, category, extra,
                    new ApiCallback<CommonResponse>() {
                        @Override
                        public void onSuccess(ResultWrapper<CommonResponse> commonResponseResultWrapper) {
                            if (listener != null) {
                                // The listener gets the new id before the field is set and the
                                // upload starts.
                                listener.onIdReady(commonResponseResultWrapper.value.id);
                            }
                            // Storing the id lets startUpload send it, and a later run of this
                            // task skips creating the record.
                            remoteId = commonResponseResultWrapper.value.id;
                            startUpload();
                        }

                        @Override
                        public void onError(String[] messages, Throwable throwable) {
                            if (listener != null) {
                                listener.onFailed(messages, throwable);
                            }
                        }
                    });
        } else {
            // With an id but no file, run does nothing and no callback fires.
            if (file != null) {
                startUpload();
            }
        }
    }

    private void startUpload() {
        // Sends the file against remoteId; on error the listener also gets the last uploaded byte
        // count.
        ApiRepository.getInstance().uploadMedia(AppInfo.getId(), key, file, remoteId,
                new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(int index, long uploadedBytes, long totalBytes) {
                        MediaUploadTask.this.uploadedBytes = uploadedBytes;
                        if (listener != null) {
                            listener.onProgress(uploadedBytes);
                        }
                    }
                }, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> commonResponseResultWrapper) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onError(String[] messages, Throwable throwable) {
                        if (listener != null) {
                            listener.onError(messages, throwable, uploadedBytes);
                        }
                    }
                });
    }

    /**
     * Each with method returns the builder for chaining. build copies the fields into a new task,
     * so changing the builder afterwards does not touch a task that was already built.
     */
    public static class MediaUploadBuilder {
        String key;
        String remoteId;
        String title;
        String description;
        String category;
        String extra;
        File file;
        UploadListener listener;

        public MediaUploadBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public MediaUploadBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MediaUploadBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public MediaUploadBuilder withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public MediaUploadBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public MediaUploadBuilder withListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }


        public MediaUploadBuilder withFile(File file) {
            this.file = file;
            return this;
        }


        public MediaUploadTask build() {
            MediaUploadTask imageUploadTask = new MediaUploadTask();
            imageUploadTask.key = key;
            imageUploadTask.remoteId = remoteId;
            imageUploadTask.title = title;
            imageUploadTask.description = description;
            imageUploadTask.category = category;
            imageUploadTask.extra = extra;
            imageUploadTask.file = file;
            imageUploadTask.listener = listener;
            return imageUploadTask;
        }
    }
}
