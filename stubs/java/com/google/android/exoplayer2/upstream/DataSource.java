package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's DataSource: only its Factory type is used (nothing is read here). */
public interface DataSource {

    interface Factory {
    }
}
