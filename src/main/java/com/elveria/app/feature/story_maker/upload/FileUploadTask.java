/*
 * Uploads one file through ApiRepository.uploadVideo as a Runnable and forwards progress, success
 * and errors to an optional BaseUploadListener. Tasks are made with FileUploadBuilder. run makes a
 * single upload call with no retry and, unlike the image and media tasks, creates no remote record
 * first.
 */
package com.elveria.app.feature.story_maker.upload;

import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ProgressRequestBody;

import java.io.File;

public class FileUploadTask implements Runnable {
    public String key;
    public String remoteId;
    public File file;
    public BaseUploadListener listener;
    /**
     * Last byte count from the progress listener, kept so that onError can report how far the
     * upload got.
     */
    public long uploadedBytes;

    private FileUploadTask(String key, String remoteId, File file, BaseUploadListener listener) {
        this.key = key;
        this.remoteId = remoteId;
        this.file = file;
        this.listener = listener;
    }


    @Override
    public void run() {
            ApiRepository.getInstance().uploadVideo(AppInfo.getId(), file, key,
                    new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(int index, long uploadedBytes, long totalBytes) {
                            // Each report updates this field before it is forwarded, so the count
                            // later passed to onError is the latest one seen.
                            FileUploadTask.this.uploadedBytes = uploadedBytes;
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
     * The builder has no setter for remoteId, so built tasks carry null there. Fields left unset
     * stay null, and a null listener silences every callback.
     */
    public static class FileUploadBuilder {
        String key;
        String remoteId;
        File file;
        BaseUploadListener listener;

        public FileUploadBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public FileUploadBuilder withListener(BaseUploadListener listener) {
            this.listener = listener;
            return this;
        }


        public FileUploadBuilder withFile(File file) {
            this.file = file;
            return this;
        }


        public FileUploadTask build() {
            return new FileUploadTask(key, remoteId, file, listener);
        }
    }
}
