/*
 * Unlike ExoPlayer's version, this one has no period and fills in only a window's duration and
 * flags.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/** Stand-in for ExoPlayer r2.0.x's SinglePeriodTimeline: one static window. */
public final class SinglePeriodTimeline extends Timeline {

    private final long durationUs;
    private final boolean isSeekable;

    public SinglePeriodTimeline(long durationUs, boolean isSeekable) {
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setIds) {
        if (windowIndex != 0) throw new IndexOutOfBoundsException();
        window.durationUs = durationUs;
        window.isSeekable = isSeekable;
        window.isDynamic = false;
        return window;
    }
}
