package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.0.x's ExtractorMediaSource (a plain media file). No container is
 * parsed here: a local file that does not exist fails with FileNotFoundException, and a local
 * file's duration is read from the platform's MediaMetadataRetriever when it knows it. Remote
 * files are not fetched, so their duration stays unknown.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Uri uri;
    private IOException error;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public void prepareSource(Listener listener) {
        long durationUs = TIME_UNSET;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                error = new FileNotFoundException(uri.getPath());
            } else {
                durationUs = readDurationUs(file);
            }
        }
        // Seekable here means only that a duration was read. A missing or unreadable file gives an
        // unknown duration and a window that can't be seeked, while the real source takes
        // seekability from the container. A reported duration of "1234" ms becomes 1234000 µs.
        listener.onSourceInfoRefreshed(new SinglePeriodTimeline(durationUs, durationUs != TIME_UNSET), null);
    }

    private static long readDurationUs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationMs == null ? TIME_UNSET : Long.parseLong(durationMs) * 1000;
        } catch (RuntimeException e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (error != null) throw error;
    }

    @Override
    public void releaseSource() {
        error = null;
    }
}
