/*
 * Declares the view and presenter contracts for the live stream screen. The presenter creates,
 * tests, starts and ends live events. The view receives callbacks for status, errors, loading,
 * refresh, scheduling and going live.
 */
package com.elveria.app.feature.live_stream;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

public class LiveStreamContract {
    public interface LiveStreamView extends ViewHost {
        void onStatusChanged(boolean isSuccess, String status, String broadcastId);

        void onError(String[] errors, Throwable t);

        void onLoadingChanged(boolean show);

        void onRefreshed(boolean success);

        void onScheduled(boolean success);

        void onLiveChanged(boolean isSuccess);
    }

    public interface LiveStreamPresenter extends MvpPresenter<LiveStreamView> {
        void createLiveEvent();

        void startTestStream(String livePlayingUrl);

        void startLiveStream(String livePlayingUrl);

        void endLiveEvent(String eventId);
    }
}
