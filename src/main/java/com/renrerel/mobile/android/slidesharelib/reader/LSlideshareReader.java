package com.renrerel.mobile.android.slidesharelib.reader;

import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareReader;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the slides of a kapsule from the slide images in a directory
 * (the images of a downloaded kapsule).
 */
public class LSlideshareReader implements ISlideshareReader {

    private static final String TAG = LSlideshareReader.class.getName();

    /* directory holding the slide images */
    protected String mSlideDirPath;
    /* image index of the kapsule: one entry per slide */
    protected List<KapsuleImageIndex> mImageIndex;
    /* start times of the slides, in ascending order */
    protected long[] mSlideTimeline;

    private String mCurrentSlideId;

    /**
     * Class Constructor.
     * @param slideDirPath directory of the slide images
     * @param imageIndex image index of the kapsule
     */
    public LSlideshareReader(String slideDirPath, List<KapsuleImageIndex> imageIndex) {
        mSlideDirPath = slideDirPath;
        mImageIndex = imageIndex;
    }

    /**
     * Path of the file holding the image of the given slide: the file keeps the name of the slide image.
     */
    protected String getSlideFilePath(KapsuleImageIndex slide) {
        String url = slide.getImageIndexUrl().getFull();
        // The file is named after the last path segment of the full URL. ".../slides/s3.jpg"
        // becomes slideDir + "/s3.jpg", so two URLs ending alike share one file.
        return mSlideDirPath + "/" + url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Returns the slide shown at the given time: the last one starting at or before it, null if there is none.
     */
    protected KapsuleImageIndex getSlideAt(double time) {
        KapsuleImageIndex slide = null;
        for (KapsuleImageIndex imageIndex : mImageIndex) {
            // This works on an unsorted index. With equal timestamps, the later entry in the list
            // wins. With starts 0, 5000 and 10000, time 7000 gives the slide at 5000.
            if (imageIndex.getTimestamp() <= time && (slide == null || imageIndex.getTimestamp() >= slide.getTimestamp()))
                slide = imageIndex;
        }
        return slide;
    }

    @Override
    public void initializeReader() {
        // Only the timeline copy is sorted; mImageIndex keeps its own order.
        mSlideTimeline = new long[mImageIndex.size()];
        for (int i = 0; i < mImageIndex.size(); i++) {
            mSlideTimeline[i] = mImageIndex.get(i).getTimestamp();
        }
        Arrays.sort(mSlideTimeline);
        Log.i(TAG, "initializeReader: " + mSlideTimeline.length + " slides");
    }

    @Override
    public String getCurrentSlideId() {
        return mCurrentSlideId;
    }

    /**
     * For a local reader the images are already on disk, so there is nothing to fetch.
     */
    @Override
    public void fetch(long position) {
        /* pass */
    }

    @Override
    public void prefetch(long position) {
        /* pass */
    }

    @Override
    public String getSlideForCurrentTime(double currentPositionForSlide) {
        // slide is null when the time is before every slide's start, and the next line then throws
        // NullPointerException.
        KapsuleImageIndex slide = getSlideAt(currentPositionForSlide);
        mCurrentSlideId = slide.getSlideId();
        return getSlideFilePath(slide);
    }

    @Override
    public long[] getSlideTimeline() {
        return mSlideTimeline;
    }
}
