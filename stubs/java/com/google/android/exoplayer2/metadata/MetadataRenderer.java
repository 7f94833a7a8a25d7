package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer r2.0.x's MetadataRenderer: only its Output interface is used (no media
 * is decoded here, so no metadata is ever output).
 */
public final class MetadataRenderer<T> {

    private MetadataRenderer() {
    }

    public interface Output<T> {
        void onMetadata(T metadata);
    }
}
