/*
 * Shows annotations in step with playback. set groups annotations by start time and keeps the
 * start times sorted. process is then fed the current time to fire appear callbacks, and end is
 * fed the time to fire disappear callbacks by end time. A cursor, nextIndex, walks the sorted
 * start times forward; seek moves it and clears what is showing. A ZOOM annotation's start and end
 * are tracked so a seek can undo an active zoom through the IViewZoomer.
 */
package com.renrerel.android.kapsule.view.local;

import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.IKapsuleAnnotationViewer;
import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Annotation viewer for KPoint Player.
 * Various annotations will be shown as interacitve views/coutrols on top of subtitle and load/display as video is playing.
 */
public class LKapsuleAnnotationsViewer implements IKapsuleAnnotationViewer {


    private static final String  TAG = LKapsuleAnnotationsViewer.class.getName();

    IKapsuleViewTimelineSyncListener timelineSyncListener;
    /**
     * End time mapped to the ids of annotations currently shown that end at that time.
     */
    private Hashtable<Long, ArrayList<String>> mKapAnnotnsCurrentlyShowing;
    /**
     * Start time mapped to every annotation beginning at that time.
     */
    private Hashtable<Long, ArrayList<KapsuleAnnotation>> mKapAnnotnsMap;

    /*DataDtructures to save info*/
    int nextIndex = 0;
    int pendingCount = 0;

    // for zoom only
    long zoomStartTime = 0;
    long zoomEndTime = 0;
    Boolean zoomActive = false;
    IViewZoomer zoomer;
    /**
     * The start-time keys of the annotation map in ascending order; rebuilt by set.
     */
    long sortedKeyTimes[];


    public LKapsuleAnnotationsViewer(IKapsuleViewTimelineSyncListener iKapsuleViewTimelineSyncListener,
                                     IViewZoomer iViewZoomer) {

        timelineSyncListener = iKapsuleViewTimelineSyncListener;
        mKapAnnotnsCurrentlyShowing = new Hashtable<>();
        mKapAnnotnsMap = new Hashtable<>();
        zoomer = iViewZoomer;

    }

    /**
     * Expects a non-empty ArrayList, since it casts and reads element 0. Annotations with equal
     * start times share one list. For example, start times 5, 5, 9 give {5:[a,b], 9:[c]}.
     */
    private void createAnnotationsMap(List<KapsuleAnnotation> annotationList) {

        Log.d(TAG, "createAnnotationsMap : now creating the map");
        ArrayList<KapsuleAnnotation> arrayList = (ArrayList<KapsuleAnnotation>)annotationList;
        long number = 0;
        addToMap(arrayList.get(0));
        for (int i = 1 ; i < arrayList.size() ; i ++){
            number = arrayList.get(i).getStart_time();
            if (mKapAnnotnsMap.containsKey(number)){
                appendToMap(arrayList.get(i));
            } else {
                addToMap(arrayList.get(i));
            }
        }

        Log.i(TAG, "createAnnotationsMap : map created : " + mKapAnnotnsMap);
    }

    /**
     * Copies the Hashtable's unordered keys into an array and sorts it, so process can step
     * through start times in order.
     */
    private void sortedKeys() {

        Enumeration<Long> keys = mKapAnnotnsMap.keys();

        sortedKeyTimes = new long[mKapAnnotnsMap.size()];
        for (int i = 0 ; i < mKapAnnotnsMap.size() ; i ++){

            long a = (long)keys.nextElement();
            sortedKeyTimes[i] = a;
        }

        Arrays.sort(sortedKeyTimes);

    }

    void startShowing (long second, String name) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(name);
        mKapAnnotnsCurrentlyShowing.put(second, arrayList);

    }

    void addToMap (KapsuleAnnotation kapsuleAnnotation) {
        ArrayList<KapsuleAnnotation> annotationArrayList = new ArrayList<>();
        long key = kapsuleAnnotation.getStart_time();
        annotationArrayList.add(kapsuleAnnotation);
        mKapAnnotnsMap.put(key, annotationArrayList);

    }

    /**
     * Assumes an entry already exists for this end time; callers check containsKey first.
     */
    void appendShowing (long key, String value){

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList = mKapAnnotnsCurrentlyShowing.get(key);
        arrayList.add(value);
        mKapAnnotnsCurrentlyShowing.put(key, arrayList);


    }

    /**
     * Relies on an existing list for this start time, which createAnnotationsMap ensures with
     * containsKey.
     */
    void appendToMap (KapsuleAnnotation kapsuleAnnotation){
        // stores next item at key position
        ArrayList<KapsuleAnnotation> annotationArrayList =
                mKapAnnotnsMap.get(kapsuleAnnotation.getStart_time());
        annotationArrayList.add(kapsuleAnnotation);
        mKapAnnotnsMap.put(kapsuleAnnotation.getStart_time(), annotationArrayList);
    }

    /*
     * --> Start implementation of Kapsule Annotation Viewer(non-Javadoc)
     */
    @Override
    public void set(List<KapsuleAnnotation> annotationList) {
        createAnnotationsMap(annotationList);
        sortedKeys();
    }

    public void  setCurrentZoomView(IViewZoomer iViewZoomer){
        zoomer = iViewZoomer;
    }

    /**
     * Fires at most one start-time group per call. For example, with keys [5, 9] and nextIndex 0,
     * process(6) fires the group at 5 and moves to 1, while process(8) then does nothing until
     * time passes 9.
     */
    @Override
    public void process(int time) {
        ArrayList<String> titleArray = new ArrayList<>();
        if (mKapAnnotnsMap.size() == 0){
            return;
        }

        // All groups have fired; nothing is left until a seek moves the cursor back.
        if (nextIndex >= mKapAnnotnsMap.size()){
            return;
        }

        long minkey = 0;
        // The loop leaves minkey equal to sortedKeyTimes[nextIndex].
        for (int i = 0; i < nextIndex + 1 ; i++){
            minkey = sortedKeyTimes[i];
        }

        if (time > minkey){
            Log.i(TAG, "process: processing annotation at time : " + minkey);
            long minEndTime;
            ArrayList<KapsuleAnnotation> annotationArrayList = mKapAnnotnsMap.get(minkey);
            String annotId = "";
            for (int i = 0 ; i < annotationArrayList.size() ; i ++){
                minEndTime  = annotationArrayList.get(i).getEnd_time();
                annotId = "" + annotationArrayList.get(i).getId();
                // Shown annotations are filed under their end time so that end can retire
                // everything ending together.
                if (mKapAnnotnsCurrentlyShowing.containsKey(minEndTime)){
                    appendShowing(minEndTime, annotId);
                } else {
                    startShowing(minEndTime, annotId);
                }

                // Whether the group counts as a zoom is decided by its first annotation. The span
                // recorded is that of the annotation being looped over.
                if (mKapAnnotnsMap.get(minkey).get(0).getAnnotation_type().equalsIgnoreCase("ZOOM")){
                    zoomEndTime = minEndTime;
                    zoomStartTime = minkey;
                    zoomActive = true;
                }

                timelineSyncListener.onKapsuleAnnotationsAppeared(annotationArrayList.get(i));
            }
            nextIndex++;
        }
    }

    /**
     * Retires at most one end-time group per call: the smallest end time, once the position passes
     * it. For example, with {12:[a], 20:[b]}, end(13) hides a and leaves b.
     */
    @Override
    public void end(int currentPosition) {
        if (mKapAnnotnsMap.size() == 0){
            return;
        }

         if (mKapAnnotnsCurrentlyShowing.size() == 0){
            return;
        }


        ArrayList<String> titleArray = new ArrayList<>();

        Enumeration<Long> keys = mKapAnnotnsCurrentlyShowing.keys();
        long minkey = keys.nextElement();
        // Finds the smallest key by scanning, because Hashtable keys are unordered.
        for (int i = 1; i < mKapAnnotnsCurrentlyShowing.size() ; i++){
            minkey = Math.min(minkey, keys.nextElement());
        }
        String type = null;
        if (currentPosition > minkey ){
            titleArray = mKapAnnotnsCurrentlyShowing.get(minkey);
            for (int i = 0 ; i < titleArray.size() ; i++){
                String title = titleArray.get(i);
                // type is set only when this end time matches the tracked zoom end; other
                // annotations are reported with a null type.
                if (minkey == zoomEndTime){
                    type = mKapAnnotnsMap.get(zoomStartTime).get(0).getAnnotation_type();
                    // Clearing the zoom times stops a later group from matching this same end.
                    zoomEndTime = 0;
                    zoomStartTime = 0;

                    if (type.equalsIgnoreCase("ZOOM")){
                        zoomActive = false;
                    }

                }
                timelineSyncListener.onKapsuleAnnotationDisappeared(title, type);
            }
            Log.i(TAG, "end : removing annotation ending at time : " + minkey);
            mKapAnnotnsCurrentlyShowing.remove(minkey);
        }
    }

    /**
     * Clears everything shown and points the cursor at the first start time not below the
     * position. For example, keys {5, 9, 14} and seek(10) count 2, so the next process checks 14.
     * A key equal to the position is not counted, so it fires again.
     */
    @Override
    public void seek(int currentPosition) {
        mKapAnnotnsCurrentlyShowing = new Hashtable<>();


        Enumeration<Long> keys = mKapAnnotnsMap.keys();
        int count=0;

        while(keys.hasMoreElements()){
            long nextElement = keys.nextElement();
            if( nextElement < currentPosition ) {
                count++;
            }
        }

        // Undoing an active zoom here keeps the view from staying zoomed after a jump.
        if (zoomActive){
            zoomActive = false;
            zoomer.invalidateZoom();
        }

        nextIndex = count;
    }

    /**
     * Drops all references for teardown. The maps become null, so set, process, end and seek
     * cannot be used afterwards.
     */
    @Override
    public void reset() {

        zoomer = null;
        sortedKeyTimes = null;
        timelineSyncListener = null;
        mKapAnnotnsCurrentlyShowing = null;
        mKapAnnotnsMap = null;

    }

}
