package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * Stand-in for android-transcoder 0.2.x's MediaFormatStrategy: chooses the output format for an
 * input track (null keeps the track as it is).
 */
public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
