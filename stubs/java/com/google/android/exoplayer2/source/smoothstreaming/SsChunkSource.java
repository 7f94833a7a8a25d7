package com.google.android.exoplayer2.source.smoothstreaming;

/** Stand-in for ExoPlayer r2.0.x's SsChunkSource: only its Factory type is used. */
public interface SsChunkSource {

    interface Factory {
    }
}
