package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.0.x's Timeline: the windows of the media being played, each with its
 * duration and its seekable/dynamic flags. Periods are not modelled (nothing here reads them).
 */
public abstract class Timeline {

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window, boolean setIds);

    public final Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, false);
    }

    public static final class Window {
        /** Long.MIN_VALUE + 1 (ExoPlayer's C.TIME_UNSET) when the duration is unknown. */
        public long durationUs;
        public boolean isSeekable;
        public boolean isDynamic;

        public long getDurationMs() {
            return durationUs == Long.MIN_VALUE + 1 ? durationUs : durationUs / 1000;
        }
    }
}
