/*
 * Drives slide images and scribble overlays for a session whose slides come from an
 * NSlideshareReader, which is given this session. prepareToPlay prefetches the first slide, and
 * each timeUpdate prefetches around the current time. A seek into slide time locates the slide and
 * fetches it on a background thread. It leaves mIsSeekingState set until seekDone() is called, and
 * until then timeUpdate neither prefetches nor changes slides. Scribbles are drawn through the
 * base class on every update that falls on slide or scratchpad time.
 */
package com.renrerel.mobile.android.slidesharelib.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.renrerel.mobile.android.slidesharelib.reader.NSlideshareReader;

import java.util.List;

/*
* Class var instantiating and methods handling kapsule slide feature.
*/
public class NSlideSession extends SlideSession {

    private static final String TAG = NSlideSession.class.getName();

    /**
     * Index into slideTimeline of the next slide to draw. Values at or beyond the length mean
     * every slide has been drawn.
     */
    private int mSlideTimelineIterator = 0;

    /**
     * Set by findSlideAtSeekTime and cleared only in seekDone().
     */
    private boolean mIsSeekingState = false;

    /**
     * Class Constructor.
     *  @param skapSlideManager Slideshare manager instance.
     * @param mKapsuleSlidePath  Base Kapsule Slide Path
     * @param mediaHelper media listener callbacks
     * @param kapsuleImageIndex image index of the kapsule
     * @param viewSession kapsule view session
     */
    public NSlideSession(SlideshareManager skapSlideManager, String mKapsuleSlidePath,
                         IKapsuleMediaListener mediaHelper, List<KapsuleImageIndex> kapsuleImageIndex, IKapsuleViewSession viewSession) {
        super(skapSlideManager, mediaHelper, viewSession);
        Log.i(TAG, "NSlideSession: initializing...");
        slideshareReader = new NSlideshareReader(mKapsuleSlidePath, kapsuleImageIndex, this);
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
    public void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters) {

    }

    /**
     * Replaces the slide with a plain white 1024x768 bitmap and clears scribbles with the flag the
     * base class passes for scratchpad pages.
     */
    private void cleanup(){
        Bitmap b = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        slideView.setImageBitmap(b);
        slideView.clearScribble(true);
    }

    /*
     * function to find the slide at given seek time
     * @params : seek time
     */
    public void findSlideAtSeekTime(long findTime) {
        mIsSeekingState = true;
        int j;
        // Finds the first slide that starts after findTime, so j-1 is the slide showing at
        // findTime. For example, timeline {0, 5000, 12000} with findTime 7000 gives iterator 1.
        // When findTime precedes every slide, j is 0 and the iterator keeps its value.
        for (j = 0; j < slideTimeline.length ;j++) {
            if( slideTimeline.length > 0 && slideTimeline[j] > findTime )
                break;
        }
        if(j!=0)
            mSlideTimelineIterator = j-1;
        // With an empty timeline the iterator stays 0, which equals the length, so the raw seek
        // time is fetched instead of a slide start time.
        final long fetchTime = (mSlideTimelineIterator < slideTimeline.length )? slideTimeline[mSlideTimelineIterator]: findTime;
        // The fetch runs off the calling thread, so seek returns before the slide file is ready.
        // Nothing here waits for it or calls seekDone().
        new Thread(new Runnable() {
            @Override
            public void run() {
                slideshareReader.fetch(fetchTime);
            }
        }).start();
    }


    @Override
    public Boolean prepareToPlay(MediaSource source) {
        super.prepareToPlay(source);
        // Runs after super.prepareToPlay, which is what fills slideTimeline.
        if(slideTimeline.length > 0)
            slideshareReader.prefetch(slideTimeline[0]);
        if(viewSession.getKapsuleMetaInfo().isScribblingPresent()) {
            Bitmap b = Bitmap.createBitmap(680, 480, Bitmap.Config.ARGB_8888);
            slideView.setImageBitmap(b);
        }
        return true;
    }

    @Override
    public Boolean seek(double time) {
        super.seek(time);

        if (!isMediaPresentAtTime(time)) {
            // Outside slide time the view is wiped unless SLIDE is showing at a time after the
            // first slide starts. Seeking before the first slide also rewinds the iterator.
            if (slideTimeline != null && slideTimeline.length > 0 && time < slideTimeline[0] && mSlideTimelineIterator > 0)
                mSlideTimelineIterator = 0;
            String media = viewSession.getMediaAtCurrentTime((long) time);
            if (!media.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()) || slideTimeline == null || slideTimeline.length <= 0 || !(slideTimeline[0] < time))
                cleanup();
            mediaListener.onSeekDone(KapsuleMediaType.SLIDE.toString());
            super.seekDone();
            return true;
        }
        String media = viewSession.getMediaAtCurrentTime((long) time);
        // Another media type is showing, so seekDone() completes the seek at once without moving
        // the iterator.
        if (!media.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString())) {
            seekDone();
            return true;
        }
        // This branch returns without calling seekDone(). mIsSeekingState stays true and no
        // onSeekDone is sent until seekDone() is called.
        findSlideAtSeekTime((long) time);
        return true;
    }

    @Override
    public void seekDone() {
        // Clears the local flag first, then sets the base flag that makes the next scribble draw
        // replay the current page, then notifies the listener.
        mIsSeekingState = false;
        super.seekDone();
        mediaListener.onSeekDone(KapsuleMediaType.SLIDE.toString());
    }

    /**
     * Set slide reader with views
     * @param slideshareReader A {@link NSlideshareReader} instance.
     */
    public void setNSlideSessionReader(NSlideshareReader slideshareReader) {
        // Replaces the reader built in the constructor, and later calls use the new one.
        this.slideshareReader = slideshareReader;
    }

    @Override
    public void timeUpdate(double time){
        // Prefetch runs before the media check, so it also happens while other media are on
        // screen.
        if(!mIsSeekingState && viewSession.getKapsuleMetaInfo().isSlidePresent()){
            slideshareReader.prefetch((long) time);
        }
        String mediaFacade = viewSession.getMediaAtCurrentTime((long) time);
        if(!mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()) && !mediaFacade.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString())
                )
            return;
        if (slideTimeline.length == 0 || mSlideTimelineIterator >= slideTimeline.length){
            drawScribblesAtTime(time);
            return;
        }
        // Draws at most one slide per update and moves the iterator past it. This is skipped while
        // a seek is in progress or while the scratchpad is showing.
        if(slideTimeline[mSlideTimelineIterator] < time ){
            if(!mIsSeekingState){
                if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString())) {
                    String path = slideshareReader.getSlideForCurrentTime(slideTimeline[mSlideTimelineIterator++]);
                    drawSlide(path);

                }
            }
        }
        drawScribblesAtTime(time);
    }
}
