/*
 * Uploads one picture in up to two steps. When no remote id is known, it first saves a record
 * titled "image_" plus the current time, takes the id the server returns and then uploads the file
 * against it; otherwise it uploads straight away. The UploadListener hears onIdReady after the
 * first step and onFailed if that step fails. The upload itself reports through onProgress,
 * onComplete and onError, so a caller can tell which step failed.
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

public class ImageUploadTask implements Runnable {
    public String key;
    public String remoteId;
    public File file;
    public UploadListener listener;
    /**
     * Last byte count from the progress listener, passed to onError so the caller knows how far
     * the upload got.
     */
    public long uploadedBytes;

    private ImageUploadTask(String key, String remoteId, File file, UploadListener listener) {
        this.key = key;
        this.remoteId = remoteId;
        this.file = file;
        this.listener = listener;
    }


    @Override
    public void run() {
        // The builder has no remoteId setter, so a built task takes this path unless remoteId is
        // assigned on the task afterwards.
        if (TextUtils.isEmpty(remoteId)) {
            // Milliseconds since the epoch, so two tasks started in the same millisecond get the
            // same title.
            final String title = "image_" + System.currentTimeMillis();
            ApiRepository.getInstance().saveRecord(AppInfo.getId(), key, title, null, null,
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

    /**
     * Sends the file against remoteId; on error the listener also gets the last uploaded byte
     * count.
     */
    private void startUpload() {
        ApiRepository.getInstance().uploadPicture(AppInfo.getId(), key, file, remoteId,
                new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(int index, long uploadedBytes, long totalBytes) {
                        ImageUploadTask.this.uploadedBytes = uploadedBytes;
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

    public static class ImageUploadBuilder {
        String key;
        String remoteId;
        File file;
        UploadListener listener;

        public ImageUploadBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public ImageUploadBuilder withListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }


        public ImageUploadBuilder withFile(File file) {
            this.file = file;
            return this;
        }


        public ImageUploadTask build() {
            return new ImageUploadTask(key, remoteId, file, listener);
        }
    }
}
