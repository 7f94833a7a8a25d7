package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's HttpDataSource: only its Factory type is used. */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
