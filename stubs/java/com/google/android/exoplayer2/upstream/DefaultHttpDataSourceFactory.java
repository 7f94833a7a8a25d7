package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.0.x's DefaultHttpDataSourceFactory. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /**
     * Ignores both arguments; ExoPlayer's factory passes them to each HTTP data source it creates.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
    }
}
