/*
 * Declares the view and presenter halves of an MVP pair for acting on a single feed item. The
 * presenter takes a selected feed, a story id or a list position with a purchase flag. The view
 * receives the outcome: detail, removal, bookmark, share, purchase, a posted item, messages or
 * errors.
 */
package com.elveria.app.feature.story;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;

public interface FeedActionContract {

    interface FeedActionView extends ViewHost {

        void showFeedDetail(Feed feed);

        void showMessage(String message);

        void updateFeedView(boolean purchased, int position, boolean removeFromList);

        void showError(String[] errors, Throwable t);

        void showFeedRemoved(Feed feed);

        void showFeedBookmarked(Feed feed);

        void showFeedShared(Feed feed);

        void showFeedPurchased(Feed feed);

        void showToast(String msg);

        void showPostedItem(PostStoryItem postedItem);
    }

    interface FeedActionPresenter extends MvpPresenter<FeedActionView> {

        void updateFeedState(int position, boolean isBuy);

        void onFeedSelected(Feed feed);

        void onFeedIdSelected(String storyId);
    }
}
