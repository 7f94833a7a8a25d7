/*
 * Defines the story setup screen's contract. The presenter loads or creates a story draft, saves
 * its title, cover and video file, deletes it, and previews or publishes it. The view shows the
 * title, cover, video thumbnail or YouTube link, edit mode, the preview, and the next screen.
 */
package com.elveria.app.feature.story_maker;

import android.graphics.Bitmap;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.PostStoryItem;

import java.util.ArrayList;

public interface VideoFramePickerContract {
  interface VideoFramePickerView extends ViewHost {
    void setVideoMode(boolean isVideo);

    void showThumbnail(Bitmap bitmap);

    void showCoverImage(String imagePath);

    void showTitle(String title);

    void showVideoTitle(String youtubeUrl);

    void setEditMode(boolean editMode);

    /**
     * The presenter passes the story id here for every story type except video (-2).
     */
    void openUploader(int id);

    /**
     * Opened instead of the uploader for video stories (-2), with the story id.
     */
    void openTrimmer(int id);

    void showPreview(ArrayList<PostStoryItem> items, int type);
  }

  interface VideoFramePickerPresenter extends MvpPresenter<VideoFramePickerView> {
    void pickVideo();

    void setTitle(String text);

    void setCoverFile(String path);

    void removeCover();

    void setVideoFile(String path);

    void deleteDraft();

    void openPreview();

    void publish();

    void finishEditing();
  }
}
