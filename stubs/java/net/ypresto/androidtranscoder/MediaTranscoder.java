package net.ypresto.androidtranscoder;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for android-transcoder 0.2.x's MediaTranscoder. No codec runs here: transcodeVideo
 * asks the strategy for the video output format (from the width, height and bit rate the platform
 * reads from the input, when it can), so the strategy's own refusals still happen, then copies the
 * input to the output path on a worker thread. Progress (by bytes copied), completion, failure or
 * cancellation reach the listener on the looper of the calling thread (the main looper when it
 * has none), as in the library.
 */
public class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static volatile MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MediaTranscoder-Worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    public Future<Void> transcodeVideo(final String inPath, final String outPath,
            final MediaFormatStrategy outFormatStrategy, final Listener listener) throws IOException {
        final File inFile = new File(inPath);
        final FileInputStream in = new FileInputStream(inFile);
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Exception caught = null;
                try {
                    // Unlike the library, which hands the strategy the extractor's real track
                    // formats for both video and audio and then encodes with whatever it returns,
                    // this stub asks only for video, with a format built from retriever metadata,
                    // and ignores the result.
                    askStrategy(inPath, outFormatStrategy);
                    // Where the library decodes and re-encodes the tracks into the output, this
                    // stub writes a byte-for-byte copy of the input, so the strategy never changes
                    // the output.
                    copy(in, inFile.length(), new File(outPath), handler, listener);
                } catch (Exception e) {
                    caught = e;
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                final Exception exception = caught;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception == null) {
                            listener.onTranscodeCompleted();
                        } else if (exception instanceof InterruptedException) {
                            listener.onTranscodeCanceled();
                        } else {
                            listener.onTranscodeFailed(exception);
                        }
                    }
                });
                if (exception != null) throw exception;
                return null;
            }
        });
    }

    private static void askStrategy(String inPath, MediaFormatStrategy strategy) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String width, height, bitrate;
        try {
            retriever.setDataSource(inPath);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } catch (RuntimeException e) {
            throw new IOException("Cannot read the input as media: " + inPath, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (width != null && height != null) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc",
                    Integer.parseInt(width), Integer.parseInt(height));
            if (bitrate != null) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(bitrate));
            }
            strategy.createVideoOutputFormat(format);
        }
    }

    private static void copy(InputStream in, long length, File outFile, Handler handler,
            final Listener listener) throws IOException, InterruptedException {
        OutputStream out = new FileOutputStream(outFile);
        try {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (Thread.interrupted()) throw new InterruptedException();
                out.write(buffer, 0, n);
                copied += n;
                // Progress here is the share of bytes copied, whereas the library measures it by
                // the presentation time written against the media's duration.
                final double progress = length > 0 ? Math.min(1.0, copied / (double) length) : 1.0;
                if ((int) (progress * 100) != lastPercent) {
                    lastPercent = (int) (progress * 100);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeProgress(progress);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
    }
}
