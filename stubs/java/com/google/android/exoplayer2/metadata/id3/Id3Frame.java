package com.google.android.exoplayer2.metadata.id3;

/** Stand-in for ExoPlayer r2.0.x's Id3Frame: the base of an ID3 frame, with its id. */
public abstract class Id3Frame {

    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
