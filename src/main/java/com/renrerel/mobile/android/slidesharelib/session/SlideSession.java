/*
 * Shared base for slide sessions. It holds the slide start-time timeline, the slide view, the
 * reader and the listener, and turns playback times into slide and scribble drawing. prepareToPlay
 * initializes the reader, copies its timeline and builds time-sorted maps of page transitions and
 * scribble events from the view session's scribble info. Subclasses call drawSlide and
 * drawScribblesAtTime from their timeUpdate, and both hand the view work to the activity's UI
 * thread. seek clears the scribble layer and resets the replay position; seekDone sets a flag so
 * the next scribble draw rebuilds the current page before normal incremental drawing resumes.
 */
package com.renrerel.mobile.android.slidesharelib.session;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.BitmapUtils;
import com.renrerel.android.baseklib.util.KapsuleMediaType;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideView;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareReader;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.pojos.PageDrawEvents;
import com.renrerel.android.basekvlib.pojos.PageTransition;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class SlideSession implements ISlideshareSession {

    /**
     * Set through setSlideView. Subclasses also set bitmaps on it directly.
     */
    ISlideView slideView;

    /*Mapping for slide numbers and time */
    long[] slideTimeline;

    /**
     * Page transitions keyed by timestamp. After initScribbleMap it is a TreeMap, so iteration
     * runs in ascending time.
     */
    private Map<Long, PageTransition> mscribbleTransition;
    /**
     * Freehand and clear scribble events keyed by timestamp, each tagged with the media type of
     * the group it came from. It is null when the kapsule has no scribbling.
     */
    private Map<Long, PageDrawEvents.Info> scribblemap;
    /**
     * Timestamp of the newest event drawn in normal playback. Events at or before it are not drawn
     * again until seek or a switch to the scratchpad resets it to 0.
     */
    private long lastScribbledTime = 0;
    /**
     * Id of the page whose events may be drawn. Events whose id differs are skipped.
     */
    private String currentScribblePageID = "";

    private static final String TAG = SlideSession.class.getName();

    /**
     * Media type seen on the previous scribble draw, used to detect a switch to the scratchpad.
     */
    private String previousMedia = KapsuleMediaType.SLIDE.toString();

    /**
     * True from seekDone() until the next normal event draw. While set, drawScribblesAtTime
     * replays every event of the current page up to the current time.
     */
    private boolean seekDone = false;

    ISlideshareReader slideshareReader;
    /* Instance of manager for base methods and utilities */
    private SlideshareManager sMgr;
    /* Interface for media events and common methods */
    IKapsuleMediaListener mediaListener;

    IKapsuleViewSession viewSession;

    /**
     * slideshareReader and slideView are left unset here; they come from the subclass constructor
     * and setSlideView.
     */
    SlideSession(SlideshareManager skapSlideManager, IKapsuleMediaListener mediaHelper, IKapsuleViewSession viewSession) {
        Log.i(TAG, "SlideSession: initializing...");
        sMgr = skapSlideManager;
        mediaListener = mediaHelper;
        this.viewSession = viewSession;

    }

    @SuppressLint("UseSparseArrays")
    private void initScribbleMap(){

        if(viewSession == null){
            Log.e(TAG, "initScribbleMap: kv session is null");
            return;
        }
        if(viewSession.getKapsuleMetaInfo() == null) {
            Log.e(TAG, "initScribbleMap: meta info is null");
            return;
        }
        // Both maps are built only when the meta info reports scribbling and scribble info exists.
        // Otherwise they stay null, which drawScribblesAtTime treats as nothing to draw.
        if(viewSession.getKapsuleMetaInfo().isScribblingPresent() &&
                ( viewSession.getKapsuleScribbleInfo() != null )) {
            scribblemap = new HashMap<>();
            mscribbleTransition = new HashMap<>();
            List<PageTransition> mPageTransition = viewSession.getKapsuleScribbleInfo().getPageTransitions();
            for (PageTransition pageTransition: mPageTransition){
                mscribbleTransition.put(pageTransition.getTimestamp(),pageTransition);
            }
            HashMap<String,List<PageDrawEvents.ScribblePoint>> mslidespoint = viewSession.getKapsuleScribbleInfo().getPageDrawEvents().getSlide();
            if (mslidespoint != null)
                for (Map.Entry<String, List<PageDrawEvents.ScribblePoint>> entry : mslidespoint.entrySet()) {
                    Log.v(TAG, entry.getKey());
                    for (PageDrawEvents.ScribblePoint point : entry.getValue()) {
                        // Only freehand strokes and clears are kept; other event types are
                        // dropped.
                        if(point.getInfo() != null && (point.getInfo().getType()== PageDrawEvents.ScribbleType.FREEHANDSHAPE || point.getInfo().getType()== PageDrawEvents.ScribbleType.CLEAR )) {
                            Log.v(TAG, "ts : " + point.getTimestamp());
                            // Tagging each event with its group's media type lets
                            // drawScribblesAtTime pick only events that match the media on screen.
                            point.getInfo().setMediaType(KapsuleViewUtil.MediaType.Slide);
                            scribblemap.put(point.getTimestamp(), point.getInfo());
                        }
                    }
                }
            HashMap<String, List<PageDrawEvents.ScribblePoint>>  mscratchspoint = viewSession.getKapsuleScribbleInfo().getPageDrawEvents().getScratchpad();
            if(mscratchspoint != null)
                for (Map.Entry<String, List<PageDrawEvents.ScribblePoint>> entry : mscratchspoint.entrySet()) {
                    Log.v(TAG, entry.getKey());
                    for (PageDrawEvents.ScribblePoint point : entry.getValue()) {
                        if(point.getInfo() != null && (point.getInfo().getType()== PageDrawEvents.ScribbleType.FREEHANDSHAPE || point.getInfo().getType()== PageDrawEvents.ScribbleType.CLEAR )) {
                            Log.v(TAG, "ts : " + point.getTimestamp());
                            point.getInfo().setMediaType(KapsuleViewUtil.MediaType.Whiteboard);
                            // Scratchpad events are added after slide events, so a scratchpad
                            // event replaces a slide event with the same timestamp.
                            scribblemap.put(point.getTimestamp(), point.getInfo());
                        }
                    }
                }
            // Copying into TreeMaps sorts the keys. The drawing loops break at the first key at or
            // past the current time and rely on this order.
            scribblemap = new TreeMap<Long, PageDrawEvents.Info>(scribblemap);
            mscribbleTransition = new TreeMap<Long, PageTransition>(mscribbleTransition);
            Log.v(TAG,"Size of scribble map : " + scribblemap.size());
        }
        else{
            Log.i(TAG, "Scribbling is not present in kapsule..");
        }
    }

    @Override
    public Map<Long, PageDrawEvents.Info> getScribblemap() {
        return scribblemap;
    }

    @Override
    public boolean isMediaPresentAtTime(double time) {
        // With no slides, the result is true only on scratchpad time. With one slide, it is true
        // only after that slide's start while SLIDE is showing. Otherwise it is true from the
        // first start through the last start, inclusive. Example: timeline {1000, 5000} gives
        // false at 500 and 6000 and true at 3000.
        if (slideTimeline.length == 0) {
            String media = viewSession.getMediaAtCurrentTime((long) time);
            if ( media.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString()))
                return true;
        }
        if (slideTimeline.length == 1 ) {
            if((time > slideTimeline[0])) {
                String media = viewSession.getMediaAtCurrentTime((long) time);
                return media.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString());
            }
            return false;
        }
        if (slideTimeline.length == 0 || time < slideTimeline[0] || time > slideTimeline[slideTimeline.length-1]) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing without a manager and activity. The work is posted to the UI thread, so it runs
     * after this call returns and reads the session fields at that later time.
     */
    void drawScribblesAtTime(final double time){
        if ( sMgr == null || sMgr.getActivity() == null)
            return;
        sMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mediaFacade = viewSession.getMediaAtCurrentTime((long)time);
                if(!mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()) && !mediaFacade.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString()))
                    return;
                if(slideView == null || scribblemap == null || scribblemap.size() == 0)
                    return;
                // On slide time before the first slide starts, no scribbles are drawn.
                if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()))
                    if(slideTimeline != null && slideTimeline.length > 0)
                        if(!(slideTimeline[0] <= time))
                            return;
                // Entering the scratchpad from other media wipes it and resets lastScribbledTime,
                // so its events can be drawn from the beginning.
                if(!previousMedia.equalsIgnoreCase(mediaFacade)) {
                    if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString())){
                        slideView.clearScribble(true);
                        lastScribbledTime = 0;
                    }
                }
                previousMedia = mediaFacade;
                Paint paint = new Paint();

                Set mSet = mscribbleTransition.entrySet();
                Iterator mIterator = mSet.iterator();
                // Walks transitions in time order. The last one before time sets the current page,
                // and any within 250 of time also clears the layer for that page type. The loop
                // stops at the first transition at or after time.
                while (mIterator.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) mIterator.next();
                    double transitionTime = ((Long)mEntry.getKey()).longValue();
                    if(transitionTime < time)
                        currentScribblePageID = String.valueOf(((PageTransition)mEntry.getValue()).getId());

                    if(Math.abs(((Long)mEntry.getKey()).longValue() - time) <= 250){
                        PageTransition pageTransition = (PageTransition)mEntry.getValue();
                        currentScribblePageID = String.valueOf(pageTransition.getId());
                        Log.v(TAG,"Clearing Current page  " + currentScribblePageID + " : " + ((PageTransition)mEntry.getValue()).getType() +" at " + time);
                        if(pageTransition.getType().equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString()))
                            slideView.clearScribble(true);
                        else
                            slideView.clearScribble(false);
                    }
                    if(((Long)mEntry.getKey()).longValue() >= time)
                        break;
                }
                List<PageDrawEvents.Info> infos = new ArrayList<>();
                Set mScribbleSet = scribblemap.entrySet();
                Iterator mScribbleIterator = mScribbleSet.iterator();
                while (mScribbleIterator.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) mScribbleIterator.next();
                    long scribbleTime =((Long) mEntry.getKey()).longValue() ;
                    PageDrawEvents.Info mInfo = (PageDrawEvents.Info)mEntry.getValue();
                    // Events that belong to the other media type are skipped.
                    if(mInfo.getMediaType() != KapsuleViewUtil.getMediaTypeFromString(mediaFacade))
                        continue;
                    // After a seek, every event of the current page up to time is gathered. A
                    // CLEAR empties the list, so only strokes after the page's last clear are
                    // replayed.
                    if(seekDone){
                        if ( currentScribblePageID.equalsIgnoreCase(mInfo.getId())) {
                            if (mInfo.getType() == PageDrawEvents.ScribbleType.CLEAR) {
                                infos.clear();
                            } else {
                                Log.v(TAG,"Adding Info at time for seek : " + scribbleTime);
                                infos.add(mInfo);
                            }
                        }
                    }
                    // Normal playback draws only events newer than the last drawn one, within 250
                    // of time and on the current page. Drawing one ends the seek replay by
                    // clearing seekDone. Example: with time 10000 and lastScribbledTime 9700, an
                    // event at 9800 is drawn but one at 9600 is not.
                    if(scribbleTime > lastScribbledTime)
                        if(Math.abs(scribbleTime - time) <= 250) {
                            if(currentScribblePageID.equalsIgnoreCase(mInfo.getId())) {
                                seekDone = false;
                                Log.v(TAG,"Adding Info at time for regular : " + scribbleTime);
                                infos.add(mInfo);
                                lastScribbledTime = scribbleTime;
                                currentScribblePageID = mInfo.getId();
                            }
                        }
                    // Keys are sorted, so the loop ends once the current entry is at or after
                    // time.
                    if(((Long) mEntry.getKey()).longValue() >= time)
                        break;
                }
                if(infos.size() == 0)
                    return;
                Log.v(TAG,"Info list size : " + infos.size());
                for(PageDrawEvents.Info info : infos){
                    PageDrawEvents.Act act = info.getAct();
                    paint.setAntiAlias(true);
                    // A CLEAR wipes the whiteboard layer for scratchpad events and the slide layer
                    // otherwise.
                    if(info.getType() == PageDrawEvents.ScribbleType.CLEAR){
                        Log.v(TAG,"clearing scribbling");
                        if(info.getMediaType() == KapsuleViewUtil.MediaType.Whiteboard)
                            slideView.clearScribble(true);
                        else
                            slideView.clearScribble(false);
                    }else {
                        // Left-pad the hex pen colour with zeros to six digits
                        String scribbleColor = "#";
                        // Example: pen colour 255 passes the first four checks, giving "#0000"
                        // plus "ff", which is "#0000ff". Colours of 16^5 or more get no padding.
                        if (act.getPen_color() < 16 * 16 * 16 * 16 * 16)  {
                            scribbleColor += 0;
                            if(act.getPen_color() < 16 * 16 * 16 * 16) {
                                scribbleColor += 0;
                                if(act.getPen_color() < 16 * 16 * 16) {
                                    scribbleColor += 0;
                                    if(act.getPen_color() < 16 * 16){
                                        scribbleColor += 0;
                                        if(act.getPen_color() < 16)
                                            scribbleColor += 0;
                                    }
                                }
                            }
                        }
                        scribbleColor+= Long.toHexString(act.getPen_color());
                        paint.setDither(true);
                        paint.setColor(Color.parseColor(scribbleColor));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeWidth(act.getPen_width());
                        // Each stroke's act and paint are handed to the view before it draws.
                        slideView.setScribblingInfo(true, act, paint);
                        slideView.drawScribbling();
                    }
                }
            }
        });
    }

    void drawSlide(final String path) {
        if (sMgr == null || sMgr.getActivity() == null) {
            Log.w(TAG, "drawSlides: slide manager or activity is null");
            return;
        }
        // The bitmap is decoded on the calling thread at the manager's slide size. Only setting it
        // on the view is posted to the UI thread.
        final Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(
                new File(path),
                sMgr.getSlideWidth(),
                sMgr.getSlideHeight());
        sMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public double currentTime() {
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public Boolean pause() {
        return true;
    }

    @Override
    public Boolean prepareToPlay(MediaSource mSource) {
        // The reader must be initialized before its timeline is read, and subclasses read
        // slideTimeline right after this returns.
        BaseKLibUtil.callGarbageCollector();
        slideshareReader.initializeReader();
        slideTimeline = slideshareReader.getSlideTimeline();
        initScribbleMap();
        return true;
    }

    @Override
    public void reset() {
        // Drops every reference. prepareToPlay, seek and timeUpdate dereference these fields, so
        // the session cannot be used after reset.
        slideshareReader    = null;
        sMgr                = null;
        currentScribblePageID = null;
        mscribbleTransition = null;
        slideView           = null;
        scribblemap         = null;
        viewSession         = null;
        mediaListener       = null;
        slideTimeline       = null;
    }

    @Override
    public Boolean resume() {
        return true;
    }

    @Override
    public Boolean seek(double time) {
        // Resetting to 0 lets events before the old position be drawn again. Clearing the layer
        // that matches the media at the new time means the seekDone replay starts from an empty
        // page.
        lastScribbledTime = 0;
        String mediaFacade = viewSession.getMediaAtCurrentTime((long)time);
        if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SCRATCHPAD.toString()))
            slideView.clearScribble(true);
        else if(mediaFacade.equalsIgnoreCase(KapsuleMediaType.SLIDE.toString()))
            slideView.clearScribble(false);
        return true;
    }

    @Override
    public void seekDone() {
        // Makes the next drawScribblesAtTime rebuild the current page from its full history.
        seekDone = true;
    }

    @Override
    public void setSeekHelperIntf(IKapsuleMediaListener helper) {
        // Replaces the listener given to the constructor.
        mediaListener = helper;
    }

    @Override
    public void setSlideView(ISlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public Boolean stop() {
        return true;
    }

}
