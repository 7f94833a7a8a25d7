package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer r2.0.x's TrackSelections: the selector's info for a selection. */
public final class TrackSelections<T> {

    public final T info;

    public TrackSelections(T info) {
        this.info = info;
    }
}
