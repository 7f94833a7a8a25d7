/*
 * Compresses a picked video into an output path with MediaTranscoder and relays the work to a
 * CompressCallback. A loader is shown when a job starts and hidden on completion, cancellation or
 * failure. On completion the output path is reported; on failure a NoCompressionException reports
 * the source path, and other errors map to one of two message ids.
 */
package com.elveria.app.feature.story_maker;

import billions.subs.mager.R;

import com.elveria.app.feature.story_maker.CompressContract.CompressCallback;
import com.elveria.app.feature.story_maker.CompressContract.CompressView;
import com.elveria.app.mvp.BasePresenter;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.NoCompressionException;
import com.elveria.lib.util.VideoFormatStrategy;

import java.io.IOException;
import java.util.concurrent.Future;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.OutputFormatUnavailableException;

public class VideoCompressPresenter extends BasePresenter<CompressCallback> implements CompressView {
  public VideoCompressPresenter(CompressCallback view) {
    super();
    this.view = view;
  }

  /**
   * Future of the current transcoding job; each showCompressResult call replaces it.
   */
  Future<Void> transcodeTask;

  @Override
  public void showCompressResult(final String videoPath, final String path) {
    if (view != null) {
      view.showLoading();
    }
    try {
      transcodeTask = MediaTranscoder.getInstance().transcodeVideo(videoPath, path, new VideoFormatStrategy(), new MediaTranscoder.Listener() {
        @Override
        public void onTranscodeProgress(double progress) {
          // Progress arrives as a fraction; 0.375 becomes 37, since the cast truncates.
          int value = (int) (100 * progress);
          if (view != null) {
            view.showProgress(value);
          }
        }

        @Override
        public void onTranscodeCompleted() {
          if (view != null) {
            view.hideLoading();
            view.showPath(path);
          }
        }

        @Override
        public void onTranscodeCanceled() {
          if (view != null) {
            view.hideLoading();
          }
        }

        @Override
        public void onTranscodeFailed(Exception e) {
          if (view != null) {
            view.hideLoading();
            if (e instanceof NoCompressionException) {
              // the source is used as is
              view.showPath(videoPath);
            } else if (e instanceof OutputFormatUnavailableException) {
              view.showError(R.string.unsupported_video_size);
            } else {
              view.showError(R.string.compress_video_failed);
            }
          }
        }
      });
    } catch (IOException e) {
      if (view != null) {
        view.hideLoading();
        view.showError(R.string.compress_video_failed);
      }
    }
  }

  @Override
  public void showVideoPath(String videoPath) {
    // The path goes into videoItemYTUrl of a VIDEO_ITEM, the field the story list's preview also
    // fills from a row's YouTube URL.
    PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.VIDEO_ITEM);
    item.videoItemYTUrl = videoPath;
    if (view != null) {
      view.setState(false, false);
    }
    view.showItem(item);
  }
}
