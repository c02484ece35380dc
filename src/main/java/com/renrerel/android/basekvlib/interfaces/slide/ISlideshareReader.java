/*
 * Declares a slide reader that fetches and prefetches by position and exposes the current slide id
 * and a timeline of longs.
 */
package com.renrerel.android.basekvlib.interfaces.slide;

public interface ISlideshareReader {
    void initializeReader();
    String getCurrentSlideId();
    void fetch(long position);
    void prefetch(long position);
    // get slide for given millisecond
    String getSlideForCurrentTime(double currentPositionForSlide);
    long[] getSlideTimeline();
}
