/*
 * Streams a file as an OkHttp request body and reports progress to a listener after each chunk.
 * The length comes from the file, and the media type from the given string.
 */
package com.elveria.lib.api;

import okio.Okio;
import okio.Source;
import okio.BufferedSink;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final String mediaType;
    private ProgressListener listener;

    public ProgressRequestBody(final File file, String mediaType, final ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }
    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long read = 0;
            long total = 0;
            // Reads up to 2048 bytes at a time into the sink's buffer and flushes each chunk. The
            // listener therefore receives this chunk's size, not the running total, as
            // bytesWritten.
            while ((read = source.read(sink.buffer(), 2048)) != -1) {
                total += read;
                sink.flush();

                // For example, 5120 of 10240 bytes gives 0.5 × 100, so 50 is reported.
                int percentage = (int)((total /(float)file.length()) * 100.f);

                listener.onProgress(percentage, read, file.length());
            }
        }
        finally {
            // Runs even when reading fails, so the file handle is released while the original
            // exception propagates.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void onProgress(int percentage, long bytesWritten, long length);
    }
}
