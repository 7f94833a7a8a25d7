package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.0.x's ConcatenatingMediaSource: plays its sources back to back, as
 * one timeline made of the windows of each.
 */
public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;
    private final Timeline[] timelines;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
        this.timelines = new Timeline[mediaSources.length];
    }

    @Override
    public void prepareSource(final Listener listener) {
        for (int i = 0; i < mediaSources.length; i++) {
            final int index = i;
            mediaSources[i].prepareSource(new Listener() {
                @Override
                public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                    timelines[index] = timeline;
                    for (Timeline t : timelines) {
                        if (t == null) return;
                    }
                    // The manifest reported is always null, where the real source passes on its
                    // sources' manifests. Cloning the array keeps a later refresh from one source
                    // from changing a timeline already handed out.
                    listener.onSourceInfoRefreshed(new ConcatenatedTimeline(timelines.clone()), null);
                }
            });
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public void releaseSource() {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.releaseSource();
        }
    }

    private static final class ConcatenatedTimeline extends Timeline {

        private final Timeline[] timelines;

        ConcatenatedTimeline(Timeline[] timelines) {
            this.timelines = timelines;
        }

        @Override
        public int getWindowCount() {
            int count = 0;
            for (Timeline timeline : timelines) {
                count += timeline.getWindowCount();
            }
            return count;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setIds) {
            for (Timeline timeline : timelines) {
                if (windowIndex < timeline.getWindowCount()) {
                    return timeline.getWindow(windowIndex, window, setIds);
                }
                windowIndex -= timeline.getWindowCount();
            }
            throw new IndexOutOfBoundsException();
        }
    }
}
