package com.google.android.exoplayer2.mediacodec;

/** Stand-in for ExoPlayer r2.0.x's MediaCodecUtil: only its decoder-query failure is used. */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
