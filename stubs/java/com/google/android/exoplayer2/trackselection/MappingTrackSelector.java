package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

/** Stand-in for ExoPlayer r2.0.x's MappingTrackSelector and its MappedTrackInfo. */
public abstract class MappingTrackSelector extends TrackSelector<MappingTrackSelector.MappedTrackInfo> {

    public MappingTrackSelector(Handler eventHandler) {
        super(eventHandler);
    }

    public static final class MappedTrackInfo {

        MappedTrackInfo() {
        }

        /** Whether the renderers of this type can play none of their tracks: never, here. */
        public boolean hasOnlyUnplayableTracks(int trackType) {
            return false;
        }
    }
}
