package com.google.android.exoplayer.demo;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Stand-in for the ExoPlayer r2.0.x demo app's TrackSelectionHelper (the track-choice dialog).
 * The app only builds it; no tracks are selected here to choose from.
 */
public final class TrackSelectionHelper {

    /**
     * Both arguments are dropped, unlike the demo's helper.
     */
    public TrackSelectionHelper(MappingTrackSelector selector,
            TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
