package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.0.x's DefaultExtractorsFactory. No container is parsed here (see
 * ExtractorMediaSource).
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
