package com.google.android.exoplayer2.source.dash;

/** Stand-in for ExoPlayer r2.0.x's DashChunkSource: only its Factory type is used. */
public interface DashChunkSource {

    interface Factory {
    }
}
