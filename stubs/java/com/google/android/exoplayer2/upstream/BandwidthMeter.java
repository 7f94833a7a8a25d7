package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's BandwidthMeter. */
public interface BandwidthMeter {
}
