package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

/** Stand-in for ExoPlayer r2.0.x's DefaultTrackSelector. */
public class DefaultTrackSelector extends MappingTrackSelector {

    /**
     * Drops the factory; ExoPlayer keeps it to make adaptive video selections.
     */
    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        super(eventHandler);
    }
}
