package com.renrerel.android.basekvlib.interfaces;

/**
 * Gives the paths of a kapsule's media and fish eye thumbnails.
 */
public interface IKapsuleMediaHelper {
    /**
     * Both take time values as strings, not numbers.
     */
    String getMediaPath(String startTime);
    String getFishEyeThumbnailPath(String ticks);
}
