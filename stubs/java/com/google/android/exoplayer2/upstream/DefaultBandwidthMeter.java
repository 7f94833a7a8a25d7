package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's DefaultBandwidthMeter (no transfer happens here to measure). */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    public DefaultBandwidthMeter() {
    }
}
