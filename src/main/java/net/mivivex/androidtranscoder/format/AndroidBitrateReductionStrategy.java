/*
 * Builds an H.264 video output format that keeps the input's width and height but takes its
 * bitrate from a table keyed on the shorter side and the aspect ratio. getBitRateForwidthHeight
 * does the lookup, and createVideoOutputFormat reads the input size, calls it and adds 30 frames
 * per second, a key frame interval and surface input.
 */
package net.mivivex.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

/**
 * This strategy creates a transcoded file with reduced bitrate from the original
 */
class AndroidBitrateReductionStrategy implements MediaFormatStrategy  {

    private static final String TAG="bitrateReductionStra";
    public AndroidBitrateReductionStrategy() {
    }

    /**
     * Returns bits per second. For 1280x720 or 720x1280 the ratio is about 1.78, above 1.5, and
     * the shorter side is 720, which is at most 900, giving 2,496,000.
     */
    private int getBitRateForwidthHeight(int width, int height) {
        Log.i(TAG, "getBitRateForwidthHeight width = " + width + ", height = " + height);
        float aspectRatio = 1;
        if (width>height) {
            aspectRatio=(float)width/(float)height;
        } else {
            aspectRatio=(float)height/(float)width;
            // use the shorter side as height
            height=width;
        }
        // Near-square frames get lower rates than wide frames with the same shorter side; 640x480
        // has ratio 1.33 and shorter side 480, giving 896,000.
        if (aspectRatio <= 1.5) {

            if(height<=300) {
                //144p 240X144
                return 576*1000;
            }
            if(height<=420) {
                //240p 416X240
                return 704*1000;
            }
            if(height<=560) {
                //360p 640X360
                return 896*1000;
            }
            if(height <= 680) {
                //480p 854X480
                return 1408 * 1000;
            }
            if(height>900) {
                return 3712*1000;
            }


        } else {

            if (height <= 300) {
                //144p 240X144
                return 576 * 1000;
            }
            if (height <= 420) {
                //240p 416X240
                return 896*1000;
            }
            if (height <= 560) {
                //360p 640X360
                return 1216 * 1000;

            }
            if (height <= 680) {
                //480p 854X480
                return 1856 * 1000;
            }

            if (height <= 900) {
                //720p 1280X720
                return 2496*1000;
            }
            return 4992*1000;
        }
        // Only near-square frames whose shorter side is 681 to 900 reach this rate.
        return (int) (1856 * 1000);

    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        int bitrate = getBitRateForwidthHeight(width,height);
        // keep width and height, replace bitrate.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        if(bitrate==-1)
            format.setInteger(MediaFormat.KEY_BIT_RATE ,inputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
        else
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The interval is in seconds, so at 30 frames per second a key frame comes about every 90
        // frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        // COLOR_FormatSurface makes the encoder take its frames from an input Surface rather than
        // from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        return null;
    }

}
