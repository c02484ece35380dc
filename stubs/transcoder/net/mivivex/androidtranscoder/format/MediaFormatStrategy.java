package net.mivivex.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * Stand-in for the transcoder library's MediaFormatStrategy (net.mivivex.androidtranscoder is not served
 * anywhere): the output formats a strategy makes from the input's track formats.
 */
public interface MediaFormatStrategy {

    /**
     * Returns the video output format for the input's video format, or null to keep the track as it is.
     */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /**
     * Returns the audio output format for the input's audio format, or null to keep the track as it is.
     */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);

}
