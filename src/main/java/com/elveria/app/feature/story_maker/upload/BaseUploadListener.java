/*
 * Callbacks an upload task fires with the bytes sent so far, on completion and on failure.
 */
package com.elveria.app.feature.story_maker.upload;

public interface BaseUploadListener {
    void onProgress(long uploadedBytes);

    void onComplete();

    void onError(String[] mess, Throwable throwable, long uploadedBytes);
}
