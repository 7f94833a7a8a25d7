/*
 * Pairs CompressView, a presenter contract that starts showing a video item or compressing a
 * source path into an output path, with CompressCallback, the view host that receives items,
 * paths, progress, loading state and error string ids.
 */
package com.elveria.app.feature.story_maker;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.PostStoryItem;

public interface CompressContract {
  interface CompressView extends MvpPresenter<CompressCallback> {
    void showVideoPath(String videoPath);

    void showCompressResult(String videoPath, String path);
  }

  interface CompressCallback extends ViewHost {
    void showItem(PostStoryItem item);

    void showPath(String path);

    void showProgress(int progress);

    void showLoading();

    void hideLoading();

    void showError(int messageId);
  }
}
