package net.mivivex.androidtranscoder.format;

/**
 * Stand-in for the transcoder library's MediaFormatStrategyPresets (net.mivivex.androidtranscoder is not served
 * anywhere). It lives in this package because AndroidBitrateReductionStrategy is package-private.
 */
public class MediaFormatStrategyPresets {

    /**
     * Creates the strategy that keeps width and height and reduces the bitrate.
     */
    public static MediaFormatStrategy createAndroidBitRateReductionStrategy() {
        return new AndroidBitrateReductionStrategy();
    }

}
