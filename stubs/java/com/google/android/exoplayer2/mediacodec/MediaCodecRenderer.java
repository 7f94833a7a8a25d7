package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer r2.0.x's MediaCodecRenderer: only its decoder-initialisation failure is
 * used (no codec renderer runs here, so it is never thrown).
 */
public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** Null when no suitable decoder was found. */
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
