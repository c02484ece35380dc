/*
 * Drives slide images and scribble overlays for a playback session whose slides are read through
 * an LSlideshareReader. A seek places mSlideTimelineIterator on the last slide that starts at or
 * before the seek time. Each later timeUpdate draws the slide at the iterator once its start time
 * has passed, then advances the iterator by one. Scribbles are drawn on every update through the
 * shared SlideSession helpers. prepareToPlay must run before seek or timeUpdate, because both read
 * slideTimeline, which the base class fills there.
 */
package com.renrerel.mobile.android.slidesharelib.session;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.baseklib.util.KapsuleMediaType;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareReader;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;
import com.renrerel.mobile.android.slidesharelib.reader.LSlideshareReader;

import java.util.List;

/*  Slide session class backed by an LSlideshareReader  */
public class LSlideSession extends SlideSession{

    private static final String TAG = LSlideSession.class.getName();

    /**
     * Index into slideTimeline of the next slide to draw. It can reach slideTimeline.length, after
     * which timeUpdate only draws scribbles.
     */
    private int mSlideTimelineIterator = 0;

    /**
     * Set only while findSlideAtSeekTime runs. timeUpdate skips slide changes while it is true.
     */
    private boolean isSeekingState = false;

    /**
     * Class Constructor.
     * @param sMgr Slideshare manager instance.
     * @param mKapsuleSlidePath  Base Kapsule Slide Path
     * @param mediaHelper media listener callbacks
     * @param kapsuleImageIndex image index of the kapsule
     * @param kvs kapsule view session
     */
    public LSlideSession(SlideshareManager sMgr, String mKapsuleSlidePath,
                         IKapsuleMediaListener mediaHelper, final List<KapsuleImageIndex> kapsuleImageIndex, IKapsuleViewSession kvs) {
        super(sMgr, mediaHelper, kvs);
        Log.i(TAG, "LSlideSession: initializing...");
        slideshareReader = new LSlideshareReader(mKapsuleSlidePath, kapsuleImageIndex);
    }

    /*
     * function to find the slide at given seek time
     * @params : seek time
     */
    public void findSlideAtSeekTime(double findTime) {
        isSeekingState = true;
        int j;
        // Stops at the first slide that starts after findTime, so j-1 is the slide on screen at
        // that time. Example: timeline {0, 5000, 12000} with findTime 7000 stops at j = 2, giving
        // iterator 1. A time past the last start leaves j at length and selects the last slide.
        for (j = 0; j < slideTimeline.length ;j++) {
            if( slideTimeline.length > 0 && slideTimeline[j] > findTime )
                break;
        }
        // j is 0 when findTime precedes the first slide or the timeline is empty, and the iterator
        // then keeps its old value.
        if(j!=0) {
            mSlideTimelineIterator = j-1;
        }
        isSeekingState = false;
    }

    @Override
    public List<KapsuleImageIndex> getKapsuleImageIndex() {
        return null;
    }

    @Override
    public String getSlidePath() {
        return null;
    }

    @Override
    public ISlideshareReader getSlideshareReader() {
        return slideshareReader;
    }

    @Override
    public int getTimelineIterator() {
        return mSlideTimelineIterator;
    }

    @Override
    public Boolean prepareToPlay(MediaSource source) {
        super.prepareToPlay(source);
        // When the kapsule has scribbling, the view gets a blank 640x480 bitmap before any slide
        // is drawn.
        if(viewSession.getKapsuleMetaInfo().isScribblingPresent()) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            slideView.setImageBitmap(b);
        }
        return true;
    }

    @Override
    public Boolean seek(double time) {
        super.seek(time);
        if (!isMediaPresentAtTime(time)) {
            // Seeking before the first slide rewinds the iterator, so the first slide is drawn
            // again once its time passes. Every return path sends onSeekDone and sets the base
            // seekDone flag, which makes the next scribble draw replay the current page.
            if (slideTimeline != null && slideTimeline.length > 0 && time < slideTimeline[0] && mSlideTimelineIterator > 0)
                mSlideTimelineIterator = 0;
            mediaListener.onSeekDone(KapsuleMediaType.SLIDE.toString());
            super.seekDone();
            return true;
        }
        String media = viewSession.getMediaAtCurrentTime((long) time);
        // Another media type is showing at this time, so the slide position is left unchanged.
        if (!media.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString())) {
            mediaListener.onSeekDone(KapsuleMediaType.SLIDE.toString());
            super.seekDone();
            return true;
        }
        Log.d(TAG, "seek : Seeking slide viewer");
        findSlideAtSeekTime(time);
        mediaListener.onSeekDone(KapsuleMediaType.SLIDE.toString());
        super.seekDone();
        return true;
    }

    @Override
    public void setPlaybackParameters(@Nullable PlaybackParameters params) {

    }
    @Override
    public void timeUpdate(double time) {
        String mediaFacade = viewSession.getMediaAtCurrentTime((long) time);
        // Scratchpad time still needs scribbles drawn, but slides are only changed while SLIDE is
        // showing.
        if(!mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()) && !mediaFacade.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString())
                )
            return;
        if (slideTimeline.length == 0) {
            drawScribblesAtTime(time);
            return;
        }

        if (mSlideTimelineIterator >= slideTimeline.length){
            drawScribblesAtTime(time);
            return;
        }
        // Only one slide is drawn per update. The iterator moves past the slide just drawn, and
        // the next slide waits until its own start time has passed.
        if(slideTimeline[mSlideTimelineIterator] < time ){
            if(!isSeekingState){
                if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString())) {
                    String path = slideshareReader.getSlideForCurrentTime(slideTimeline[mSlideTimelineIterator++]);
                    drawSlide(path);
                }
            }
        }
        drawScribblesAtTime(time);
    }
}
