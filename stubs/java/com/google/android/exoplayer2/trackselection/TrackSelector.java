package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer r2.0.x's TrackSelector: keeps the listeners that hear about track
 * selections. No renderer runs here, so no tracks are ever selected or reported.
 */
public abstract class TrackSelector<T> {

    public interface EventListener<T> {
        void onTrackSelectionsChanged(TrackSelections<? extends T> trackSelections);
    }

    private final CopyOnWriteArraySet<EventListener<? super T>> listeners = new CopyOnWriteArraySet<>();

    public TrackSelector(Handler eventHandler) {
    }

    public final void addListener(EventListener<? super T> listener) {
        listeners.add(listener);
    }
}
