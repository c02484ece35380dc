package com.renrerel.mobile.android.slidesharelib.reader;

import android.util.Log;

import com.renrerel.android.baseklib.tasks.BaseKPointHttpUrlConnectionTask;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareSession;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the slides of a kapsule from the network: the slide images are downloaded
 * from their urls in the image index into the slide directory ahead of their time.
 */
public class NSlideshareReader extends LSlideshareReader {

    private static final String TAG = NSlideshareReader.class.getName();
    /* slides starting within this interval from the current time are prefetched */
    public static final int SLIDE_PREFETCH_INTERVAL = 30000;

    private ISlideshareSession mSlideSession;
    /* start times of the slides whose download has been requested */
    private List<Long> mRequestedSlides = new ArrayList<>();
    /* start times of the slides downloaded */
    private List<Long> mFetchedSlides = Collections.synchronizedList(new ArrayList<Long>());

    /**
     * Class Constructor.
     * @param slideDirPath directory where the slide images are downloaded
     * @param imageIndex image index of the kapsule
     * @param slideSession slide session told when a fetch for a seek is done
     */
    public NSlideshareReader(String slideDirPath, List<KapsuleImageIndex> imageIndex, ISlideshareSession slideSession) {
        super(slideDirPath, imageIndex);
        mSlideSession = slideSession;
    }

    /**
     * Task downloading the image of the given slide into its file
     */
    private BaseKPointHttpUrlConnectionTask getSlideTask(final KapsuleImageIndex slide) {
        return new BaseKPointHttpUrlConnectionTask(slide.getImageIndexUrl().getFull(), getSlideFilePath(slide), 10) {
            @Override
            protected void onSuccess() {
                Log.d(TAG, "onSuccess: got slide at " + slide.getTimestamp());
                mFetchedSlides.add(slide.getTimestamp());
            }

            @Override
            protected void onFailure() {
                Log.e(TAG, "onFailure: failed to get slide at " + slide.getTimestamp());
            }
        };
    }

    /**
     * Downloads the slide shown at the given position, prefetches the ones after it
     * and tells the slide session that the seek is done.
     */
    @Override
    public void fetch(long position) {
        KapsuleImageIndex slide = getSlideAt(position);
        // The check is against downloaded slides, not requested ones, so a slide whose prefetch is
        // still running or failed is downloaded again here.
        if (slide != null && !mFetchedSlides.contains(slide.getTimestamp())) {
            mRequestedSlides.add(slide.getTimestamp());
            // run() downloads on the calling thread, so the image is on disk before seekDone; a
            // failure only logs, and seekDone still follows.
            getSlideTask(slide).run();
        }
        prefetch(position);
        mSlideSession.seekDone();
    }

    /**
     * Requests the download of the slides starting within the prefetch interval from the given position
     */
    @Override
    public void prefetch(long position) {
        for (KapsuleImageIndex slide : mImageIndex) {
            long ts = slide.getTimestamp();
            // The window is [position, position + 30000): from 60000 it covers starts 60000 to
            // 89999. A slide stays in mRequestedSlides even if its download fails, so prefetch
            // never retries it; only fetch does.
            if (ts < position || ts >= position + SLIDE_PREFETCH_INTERVAL || mRequestedSlides.contains(ts))
                continue;
            mRequestedSlides.add(ts);
            // The download runs on the shared pool, so onSuccess reaches mFetchedSlides from a
            // worker thread.
            KPointThreadPoolService.getInstance().submitTask(getSlideTask(slide));
        }
    }
}
