package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Stand-in for ExoPlayer r2.0.x's DefaultDataSourceFactory. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Keeps none of its arguments; ExoPlayer's factory builds its data sources from them.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
            DataSource.Factory baseDataSourceFactory) {
    }
}
