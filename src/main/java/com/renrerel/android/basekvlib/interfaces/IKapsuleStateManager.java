/*
 * Declares a state tracker for a kapsule's playback. Because it extends
 * IKapsuleObjectStateListener, each taking part object can report its own state straight to it.
 * The register methods choose which objects and states are tracked, the checkFor methods work out
 * the kapsule's state, and the getters read the current, previous and per-object states.
 */
package com.renrerel.android.basekvlib.interfaces;

import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleStateCheckListener;

import java.util.Map;
import java.util.Set;

/**
 * Keeps the state ("ready", "wait", "kontinue", "seek") of every object taking part in a kapsule's playback
 * and tells the {@link IKapsuleStateCheckListener} when the kapsule as a whole reaches a new state.
 */
public interface IKapsuleStateManager extends IKapsuleObjectStateListener {
    /**
     * Whole-kapsule state changes are delivered only to the listener set here.
     */
    void setKpointStateCheckListener(IKapsuleStateCheckListener kpointStateCheckListener);

    void registerForState(String state);
    void registerForStates(Set<String> states);
    void registerObjectforStateCheck(Object object, String state);
    void registerObjectsForStateCheck(Map<Object, String> stateMap);
    void removeObjectFromStateCheck(Object object);
    /**
     * These return raw Set and Map types, so callers get plain Object elements and must cast them.
     */
    Set getRegisteredObjects();
    Map getRegisteredObjectsAndStates();

    boolean checkForReadyState();
    boolean checkForWaitState();
    boolean checkForKontinueState();
    boolean checkForSeekState();
    /**
     * Takes an optional map of extra values for the check; the form without it takes none.
     */
    boolean checkForSeekState(Map params);
    String checkForState();
    String checkForState(Map params);

    String getCurrentKapsuleState();
    String getPreviousKapsuleState();
    String getObjectState(Object object);
    /**
     * Takes any number of objects and gives back one state string for them together.
     */
    String getMultObjectsState(Object... objects);
    KapsuleViewer getKapsuleViewer();
    String getKapsuleViewerState();

    /**
     * Returns a Boolean object rather than a primitive, unlike isKapsuleReady.
     */
    Boolean isObjectReady(Object object);
    Boolean isObjectWait(Object object);
    Boolean isObjectKontinue(Object object);
    Boolean isObjectSeek(Object object);
    boolean isKapsuleReady();
    void setKapsuleReady(boolean ready);

    /**
     * Two reset methods are declared; callers must pick the one they mean.
     */
    void resetKapsuleStateManager();
    void reset();
}
