/*
 * Prepares the story draft behind a cover and video setup screen. With a feed (mode 1), pickVideo
 * classifies the feed as video (-2), option (-3) or other (-1), deletes earlier generated stories,
 * builds a new story from the feed and copies its content items into rows. Without one (mode 0),
 * it reuses the draft stored for the same mode and picker type or creates one. Later calls read
 * and write that story by project.id, so pickVideo must run first. Title edits are delayed 500 ms
 * and flushed before preview and publish.
 */
package com.elveria.app.feature.story_maker;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elveria.app.feature.story_maker.VideoFramePickerContract.VideoFramePickerPresenter;
import com.elveria.app.feature.story_maker.VideoFramePickerContract.VideoFramePickerView;
import com.elveria.app.feature.story_maker.storage.StoryContentDao;
import com.elveria.app.feature.story_maker.storage.StoryContentModel;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryModels.StoryInfo;
import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.StringUtils;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFramePickerPresenterImpl extends BasePresenter<VideoFramePickerView> implements VideoFramePickerPresenter {
  /**
   * Starts as the constructor's type; pickVideo replaces it in mode 1.
   */
  int pickerType;
  int mode;
  /**
   * Null in mode 0; only read on mode 1 paths and when the story has a coverId.
   */
  Feed feed;

  StoryDao storyRepo;
  StoryContentDao storyDb;

  StoryInfo project;

  /**
   * Posts title writes on the main thread.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * The latest pending title write, or null once flushed.
   */
  Runnable titleRunnable;


  public VideoFramePickerPresenterImpl(VideoFramePickerView view, Feed mFeed, int type) {
    this.view = view;
    this.feed = mFeed;
    storyRepo = StoryDao.getInstance(view.getContext());
    storyDb = StoryContentDao.getInstance(view.getContext());
    pickerType = type;
    // 1: story generated from an existing feed, 0: created by the user
    mode = mFeed == null ? 0 : 1;
  }

  public void pickVideo() {
    if (mode == 1) {
      // Video or YouTube wins over choices, and "{}" counts as no choices.
      if (!TextUtils.isEmpty(feed.video) || !TextUtils.isEmpty(feed.youtube)) {
        // video
        pickerType = -2;
      } else if (!TextUtils.isEmpty(feed.choices) && !feed.choices.equals("{}")) {
        // option
        pickerType = -3;
      } else {
        pickerType = -1;
      }

      // re-init project
      storyRepo.deleteGeneratedStories();
      buildProject();
      // The inserted story is read back by mode and type, since buildProject does not return its
      // id.
      project = storyRepo.getStoryByGenerateAndType(mode, pickerType);
      saveItems();
    } else {
      project = storyRepo.getStoryByGenerateAndType(mode, pickerType);
      if (project == null) {
        buildProject();
        project = storyRepo.getStoryByGenerateAndType(mode, pickerType);
      }
    }
    if (isViewAttached()) {
      view.setVideoMode(pickerType == -2);
      view.showTitle(project.title);
      if (!TextUtils.isEmpty(project.coverFile)) {
        view.showCoverImage(project.coverFile);
      } else if (!TextUtils.isEmpty(project.coverId)) {
        // coverId is only filled from a feed, so the cover shown is the feed's first content
        // image.
        String coverImg = feed.contentArray.get(0).imagePath;
        view.showCoverImage(coverImg);
      }

      if (!TextUtils.isEmpty(project.videoFile)) {
        // The thumbnail is decoded off the main thread and shown only if the view is still
        // attached.
        new AsyncTask() {
          @Override
          protected Object doInBackground(Object[] params) {
            return createThumbnail((Void[]) params);
          }

          @Override
          protected void onPostExecute(final Object result) {
            showThumbnail((Bitmap) result);
          }

          protected Bitmap createThumbnail(final Void... params) {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(project.videoFile, MediaStore.Video.Thumbnails.MINI_KIND);
            return thumb;
          }

          protected void showThumbnail(Bitmap thumbnail) {
            if (isViewAttached()) {
              view.showThumbnail(thumbnail);
            }
          }

        }.execute(new Void[0]);
      } else if (!TextUtils.isEmpty(project.youtubeUrl)) {
        // The stored YouTube URL is turned into a watch URL and shown as the video title.
        String thumb = StringUtils.buildWatchUrl(project.youtubeUrl);
        view.showVideoTitle(thumb);
      }

    }
  }

  /**
   * Inserts a new story for the current mode and picker type; in mode 1 it copies the feed's
   * fields, including the first content item's image as coverUrl, so contentArray must not be
   * empty.
   */
  private void buildProject() {
    StoryInfo project = new StoryInfo();
    project.storyType = pickerType;
    project.generateType = mode;
    if (mode == 1) {
      project.remoteId = feed.id;
      project.title = feed.title;
      project.coverId = feed.cover_picture_id;
      project.coverUrl = feed.contentArray.get(0).imagePath;
      project.youtubeUrl = feed.youtube;
      project.extraJson = feed.sponsored;
      project.categories = feed.category;
      project.price = feed.price;
      project.isPrivate = feed.is_private;
      // The feed stores comments as disabled, the story as enabled, so the flag is inverted.
      project.enableComment = !feed.disable_comments;
      project.enableWhisper = feed.enable_whispers;
    }
    storyRepo.insertStory(project);
  }

  /**
   * Skips cover, header and footer items; positions count only saved rows, so [COVER, TEXT, IMAGE,
   * FOOTER] saves TEXT at 0 and IMAGE at 1.
   */
  private void saveItems() {
    if (feed.contentArray.size() == 0) return;
    List<PostStoryItem> items = feed.contentArray;

    int position = 0;
    for (PostStoryItem item : items) {
      if (item.type == PostStoryItem.TYPE.COVER) continue;
      if (item.type == PostStoryItem.TYPE.HEADER) continue;
      if (item.type == PostStoryItem.TYPE.FOOTER) continue;
      StoryContentModel.StoryContentItem element = new StoryContentModel.StoryContentItem();
      element.storyId = project.id;
      // The feed item's id is kept so editItem can mark edits on rows that came from the feed.
      element.id = item.id;
      element.position = position;

      // content types: 0 text, 1 image, 2 video, 3 audio, 4 option
      if (item.type == PostStoryItem.TYPE.VIDEO_ITEM) {
        element.type = 2;
        element.youtubeUrl = item.videoItemYTUrl;
        element.videoUrl = item.videoItemUrl;
        element.meta = item.meta;
      } else if (item.type == PostStoryItem.TYPE.AUDIO) {
        element.type = 3;
        element.meta = item.meta;
        element.title = item.label;
        element.audioPath = item.mediaPath;
      }
      else if (item.type == PostStoryItem.TYPE.IMAGE) {
        element.type = 1;
        element.imageUrl = item.imagePath;
      } else if (item.type == PostStoryItem.TYPE.OPTION) {
        element.type = 4;
        element.optionLabel = item.label;
        element.key = item.key;
        if (!TextUtils.isEmpty(item.imagePath)){
          // Option images starting with "http" are stored as URLs, anything else as local paths.
          if (item.imagePath.startsWith("http")){
            element.optionImageUrl = item.imagePath;
          } else{
            element.optionImagePath = item.imagePath;
          }
        }
      }
      else {
        element.type = 0;
        element.text = item.text;
      }
      storyDb.insertContent(element);
      position++;
    }
  }

  /**
   * Each call cancels the pending write and posts a new one, so "a", "ab" and "abc" typed within
   * 500 ms store only "abc".
   */
  public void setTitle(String title) {
    mainHandler.removeCallbacks(titleRunnable);
    titleRunnable = new Runnable() {
      @Override
      public void run() {
        storyRepo.updateStoryString(project.id, "title", title);
      }
    };
    mainHandler.postDelayed(titleRunnable, 500);
  }

  // A title still waiting for its 500 ms is stored at once.
  private void saveTitleNow() {
    if (titleRunnable != null) {
      mainHandler.removeCallbacks(titleRunnable);
      // Runs the write at once on the calling thread, then clears it so it cannot run twice.
      titleRunnable.run();
      titleRunnable = null;
    }
  }

  public void setCoverFile(String path) {
    storyRepo.updateStoryString(project.id, "cover_file", path);
    if (isViewAttached()) {
      view.showCoverImage(path);
    }
  }

  public void setVideoFile(String path) {
    storyRepo.updateStoryString(project.id, "video_file", path);
    if (isViewAttached()) {
      // Unlike pickVideo, this thumbnail is decoded on the calling thread.
      Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
      view.showThumbnail(thumbnail);
    }
  }

  /**
   * Reads the story again for the current cover file, deletes that file if present, then clears
   * the cover_file column; the view is not updated.
   */
  public void removeCover() {
    StoryInfo project = storyRepo.getStory(this.project.id);
    if (!TextUtils.isEmpty(project.coverFile)) {
      File file = new File(project.coverFile);
      if (file.exists()) {
        file.delete();
      }
    }
    storyRepo.updateStoryString(this.project.id, "cover_file", null);
  }

  public void deleteDraft() {
    storyRepo.deleteStory(project.id);
  }

  public void openPreview() {
    // The pending title is stored first so the story read below has it.
    saveTitleNow();
    if (isViewAttached()) {
      StoryInfo project = storyRepo.getStory(this.project.id);

      ArrayList<PostStoryItem> previewItems = new ArrayList<>();

      PostStoryItem headerItem = new PostStoryItem(PostStoryItem.TYPE.COVER);
      headerItem.coverTitle = project.title;
      if (!TextUtils.isEmpty(project.coverFile)) {
        headerItem.imagePath = project.coverFile;
      } else {
        headerItem.imagePath = project.coverUrl;
      }
      previewItems.add(headerItem);

      // This preview holds only the cover and the footer, with no content rows.
      PostStoryItem footerItem = new PostStoryItem(PostStoryItem.TYPE.FOOTER);
      previewItems.add(footerItem);

      view.showPreview(previewItems, pickerType);
    }
  }

  public void publish() {
    // Stores any pending title before handing the story id to the next screen.
    saveTitleNow();
    if (isViewAttached()) {
      // -2 is the video picker type
      if (project.storyType == -2) {
        view.openTrimmer(project.id);
      } else {
        view.openUploader(project.id);
      }
    }
  }

  public void finishEditing() {
    if (isViewAttached()) {
      // Edit mode is on only for stories built from a feed.
      view.setEditMode(mode == 1);
    }
  }

}
