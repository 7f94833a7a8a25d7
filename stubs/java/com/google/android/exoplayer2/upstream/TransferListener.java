package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's TransferListener: hears about data transfers (none happen here). */
public interface TransferListener<S> {
}
