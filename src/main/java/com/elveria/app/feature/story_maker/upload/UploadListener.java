/*
 * Adds the record step to BaseUploadListener: onIdReady carries the newly created remote id, and
 * onFailed reports that creating it failed before any upload began.
 */
package com.elveria.app.feature.story_maker.upload;

public interface UploadListener extends BaseUploadListener{
    void onIdReady(String remoteId);
    void onFailed(String[] messages, Throwable throwable);
}
