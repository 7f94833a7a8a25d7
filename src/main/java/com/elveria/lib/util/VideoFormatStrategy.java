/*
 * Chooses the transcoder's output format. Larger 16:9 input gets a 720p H.264 format. A short side
 * of 720 or less throws NoCompressionException. Any other aspect ratio throws
 * OutputFormatUnavailableException, so callers tell the cases apart by exception type.
 */
package com.elveria.lib.util;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;
import net.ypresto.androidtranscoder.format.OutputFormatUnavailableException;

/**
 * Compresses a 16:9 video larger than 720p down to 720p H.264; the audio is kept as it is.
 */
public class VideoFormatStrategy implements MediaFormatStrategy {
    private static final int LONGER_LENGTH = 1280;
    private static final int SHORTER_LENGTH = 720;
    private static final int BITRATE = 5000 * 1000;

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int longer = Math.max(width, height);
        int shorter = Math.min(width, height);
        // For example 1280x720 or 640x360 stops here. The size check runs before the ratio check,
        // so a small video of any shape counts as needing no compression.
        if (shorter <= SHORTER_LENGTH) {
            throw new NoCompressionException("The video is " + width + "x" + height + ", no compression needed.");
        }
        // This is an exact integer check. 1920x1080 gives 17280 on both sides and passes, while
        // 1920x1088 gives 17280 against 17408 and is rejected.
        if (longer * 9 != shorter * 16) {
            throw new OutputFormatUnavailableException("The video is not 16:9 and cannot be compressed.");
        }
        // Orientation is kept, so a portrait 1080x1920 video becomes 720x1280.
        MediaFormat format = width >= height
                ? MediaFormat.createVideoFormat("video/avc", LONGER_LENGTH, SHORTER_LENGTH)
                : MediaFormat.createVideoFormat("video/avc", SHORTER_LENGTH, LONGER_LENGTH);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        // The surface color format means frames reach the encoder through a Surface rather than as
        // byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    /**
     * null keeps the audio track unchanged.
     */
    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        return null;
    }
}
