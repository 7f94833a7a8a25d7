package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer r2.0.x's ExtractorsFactory: the container parsers a source may use. */
public interface ExtractorsFactory {
}
