package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer r2.0.x's TrackSelection: only its Factory type is used. */
public interface TrackSelection {

    interface Factory {
    }
}
