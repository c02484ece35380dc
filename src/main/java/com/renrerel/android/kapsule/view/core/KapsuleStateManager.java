/*
 * Tracks a state string for each registered object and derives one aggregate kapsule state from
 * them, ranked seek, wait, kontinue, ready, else none. Objects are registered first and then
 * reported through onStateChanged. That method stores the new value and recomputes the aggregate
 * via checkForState. When the aggregate differs from the current one, it tells the
 * IKapsuleStateCheckListener through onAchievedNewState and keeps the earlier state as previous.
 * The map-wide checks return false until a listener is set. reset drops everything, whereas
 * resetKapsuleStateManager keeps only the viewer entry.
 */
package com.renrerel.android.kapsule.view.core;

import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleStateCheckListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * public class {@link KapsuleStateManager}
 * Implemented {@link com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager}.
 *
 */

public class KapsuleStateManager implements IKapsuleStateManager {
	private static final String TAG = KapsuleStateManager.class.getName();

	/**
	 * Holds each tracked object's state string, which every check compares case-insensitively; the
	 * map is public and can also be replaced through setStatesSets.
	 */
	public Map<Object, String> mStatesMap = new ConcurrentHashMap<Object, String>();
    private Set<String> mDesiredStatesSet = new HashSet<String>();
	private IKapsuleStateCheckListener mKpointStateCheckListener;
	private String mCurrentKapsuleState;
	private String mPreviousKapsuleState;
    private boolean mKapsuleReady = false;

	/**
	 * Returns true only when every registered value is "kontinue", ignoring case, and then also
	 * fires onAchievedKontinueState. An empty map passes, so with no objects registered
	 * checkForState reports "kontinue". Returns false without looping when the map or listener is
	 * null.
	 */
	@Override
	public boolean checkForKontinueState() {
		if (mStatesMap != null && mKpointStateCheckListener != null) {
			boolean allkontinue = true;
			// This monitor only orders these check methods against each other; ConcurrentHashMap
			// writes made through put or remove do not take it.
			synchronized (mStatesMap) {
				for (String state : mStatesMap.values()) {
					if (!state.equalsIgnoreCase("kontinue")) {
						allkontinue = false;
						break;
					}
				}
				if(allkontinue) {
                    Log.v(TAG, "checkForKontinueState#kontinue: " + mStatesMap);
					mKpointStateCheckListener.onAchievedKontinueState();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requires every value to be "ready" in any case. A mix such as {viewer: kontinue, ad: ready}
	 * fails both this and the kontinue check, unlike isObjectReady, which accepts kontinue.
	 */
	@Override
	public boolean checkForReadyState() {
		if (mStatesMap != null && mKpointStateCheckListener != null) {
			boolean allready = true;
			synchronized (mStatesMap) {
				for (String state : mStatesMap.values()) {
					if (!state.equalsIgnoreCase("ready")) {
						allready = false;
						break;
					}
				}
				if(allready) {
                    Log.v(TAG, "checkForReadyState#ready" + mStatesMap.toString());
					mKpointStateCheckListener.onAchievedReadyState();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Without params, a seek is reported at position 0.
	 */
	@Override
	public boolean checkForSeekState() {
		return checkForSeekState(null);
	}

    @Override
    public String checkForState() {
        return checkForState(null);
    }

	/**
	 * Fires onAchievedSeekState for the first seek entry met, using params' "seek" value cast to
	 * Integer, so {"seek": 42} gives 42, or 0 when the key is absent. Only one entry is reported
	 * even if several are in seek, and which one depends on the map's iteration order, not on
	 * registration order.
	 */
	@Override
	public boolean checkForSeekState(Map params) {
		if (mStatesMap != null && mKpointStateCheckListener != null) {

            Log.v(TAG, "checForSeekState: " + mStatesMap);
        	synchronized(mStatesMap) {
                Integer seekPosition;
                for (Map.Entry entry : mStatesMap.entrySet()) {
                    if (((String) entry.getValue()).equalsIgnoreCase("seek")) {
                        if (params != null && params.containsKey("seek")) {
                            seekPosition = (Integer) params.get("seek");
                            mKpointStateCheckListener.onAchievedSeekState(entry.getKey(), seekPosition);
                            Log.v(TAG, "checkForSeekState#seek " + mStatesMap.toString());
                            return true;
                        }
						mKpointStateCheckListener.onAchievedSeekState(entry.getKey(), 0);
						return true;
					}
				}
        	}
		}
		return false;
	}

	/**
	 * Tests seek, wait, kontinue and then ready, returning the first match, or "none". Each
	 * passing check also fires its own listener callback, so this is not a pure query. Example:
	 * {viewer: ready, ad: wait} gives "wait" plus onAchievedWaitState(ad), while {viewer:
	 * kontinue, ad: ready} gives "none".
	 */
	@Override
	public String checkForState(Map params) {

		if(checkForSeekState(params)) {
            Log.v(TAG, "checkForState#returning Seek");
            return "seek";
        }

		if(checkForWaitState()) {
            Log.v(TAG, "checkForState#returning Wait");
            return "wait";
        }

		if(checkForKontinueState()) {
            Log.v(TAG, "checkForState#returning Kontinue");
            return "kontinue";
        }

		if(checkForReadyState()) {
            Log.v(TAG, "checkForState#returning Ready");
            return "ready";
        }

		return "none";
	}
	
	/**
	 * One object in wait is enough; the first one met is the one reported.
	 */
	@Override
	public boolean checkForWaitState() {
		if (mStatesMap != null && mKpointStateCheckListener != null) {
			synchronized(mStatesMap) {
				for (Map.Entry entry : mStatesMap.entrySet()) {
					if (((String)entry.getValue()).equalsIgnoreCase("wait")) {
						Log.v(TAG, "checkForWaitState#wait " + mStatesMap.toString());
						mKpointStateCheckListener.onAchievedWaitState(entry.getKey());
						return true;
					}
				}
			}
		}
		return false;
	}

    @Override
    public String getCurrentKapsuleState() {
        return mCurrentKapsuleState;
    }


    /**
     * Returns the first key that is a KapsuleViewer, or null when none is registered.
     */
    @Override
	public KapsuleViewer getKapsuleViewer() {
		KapsuleViewer kapsuleViewer = null;
		
		Set<Object> set = mStatesMap.keySet();
		Iterator<Object> itr = set.iterator();
		
		while(itr.hasNext()){
			Object object = itr.next();
			if(object instanceof KapsuleViewer){
				kapsuleViewer = (KapsuleViewer) object;
				break;
			}
		}
		
		return kapsuleViewer;
	}

	/**
	 * With no viewer registered the answer is "kontinue", so a missing viewer does not read as
	 * waiting.
	 */
	@Override
	public String getKapsuleViewerState() {	
		Set<Object> set = mStatesMap.keySet();
		Iterator<Object> itr = set.iterator();
		
		while(itr.hasNext()){
			Object object = itr.next();
			if(object instanceof KapsuleViewer){
				return mStatesMap.get(object);
			}
		}
		
		return "kontinue";
	}

	public IKapsuleStateCheckListener getKpointStateCheckListener() {
		return mKpointStateCheckListener;
	}

	/**
	 * Looks only at the given objects, with its own rules. A seek or wait stops the scan, so (a:
	 * wait, b: seek) gives "wait". Ready is tested before kontinue, and isObjectReady accepts
	 * kontinue, so objects that are all in kontinue give "ready". An unregistered object counts as
	 * neither, giving "none", while no arguments at all give "ready".
	 */
	@Override
	public String getMultObjectsState(Object ...objects ) {
		boolean allkontinue=true;
		boolean allready=true;
		boolean wait=false;
		boolean seek=false;
		for (Object object : objects) {
			if(isObjectSeek(object)) {
				seek =true;
				break;
			}
			if(isObjectWait(object)){
				wait=true;
				break;
			}
			if(!isObjectKontinue(object)) {
				allkontinue=false;
			}
			if(!isObjectReady(object)){
				allready=false;
			}
		}
		return seek ? "seek" : wait ? "wait" : allready ? "ready" : allkontinue ? "kontinue" : "none";
	}
	
	@Override
	public String getObjectState(Object object) {
		return mStatesMap.get(object);
	}

	@Override
	public String getPreviousKapsuleState() {
		return mPreviousKapsuleState;
	}

	/**
	 * The key set here and the map from the next two getters are live views, not copies, so
	 * changes made through them alter the tracked states directly.
	 */
	@Override
	public Set getRegisteredObjects() {
		return mStatesMap.keySet();
	}

	@Override
	public Map getRegisteredObjectsAndStates() {
		return mStatesMap;
	}

	public Map<Object, String> getStatesSets() {
		return mStatesMap;
	}

    @Override
    public boolean isKapsuleReady() {
        return mKapsuleReady;
    }

    /**
     * These per-object tests return false for unregistered objects, since the map gives null for
     * them.
     */
    @Override
	public Boolean isObjectKontinue(Object object) {
		String state = mStatesMap.get(object);
		if (state == null)
			return false;
		else {
			if (state.equalsIgnoreCase("kontinue"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Unlike checkForReadyState, kontinue also counts as ready here.
	 */
	@Override
	public Boolean isObjectReady(Object object) {
		String state = mStatesMap.get(object);
		if (state == null)
			return false;
		else {
			if (state.equalsIgnoreCase("ready") ||
                    mStatesMap.get(object).equalsIgnoreCase("kontinue"))
				return true;
			else
				return false;
		}
	}

	@Override
	public Boolean isObjectSeek(Object object) {
		String state = mStatesMap.get(object);
		if (state == null)
			return false;
		else {
			if (mStatesMap.get(object).equalsIgnoreCase("seek"))
				return true;
			else
				return false;
		}
	}

	@Override
	public Boolean isObjectWait(Object object) {
		String state = mStatesMap.get(object);
		if (state == null)
			return false;
		else {
			if (state.equalsIgnoreCase("wait"))
				return true;
			else
				return false;
		}
	}

    @Override
    public Boolean onStateChanged() {
		return onStateChanged(null);
	}

	@Override
	public void registerForState(String state) {
		mDesiredStatesSet.add(state);
	}

	@Override
	public void registerForStates(Set<String> states) {
		mDesiredStatesSet.addAll(states);
	}

	/**
	 * Adds or overwrites an entry without recomputing or notifying; onStateChanged only accepts
	 * objects registered this way first. ConcurrentHashMap rejects null keys and states with a
	 * NullPointerException.
	 */
	@Override
	public void registerObjectforStateCheck(Object object, String state) {
		mStatesMap.put(object, state);
	}

	@Override
	public void registerObjectsForStateCheck(Map<Object, String> stateMap) {
		mStatesMap.putAll(stateMap);
	}

	/**
	 * Removal triggers no new check; the aggregate only changes on the next onStateChanged.
	 */
	@Override
	public void removeObjectFromStateCheck(Object object) {
		if(mStatesMap.containsKey(object))
			mStatesMap.remove(object);
	}

	/**
	 * Afterwards the null-guarded checks return false, so checkForState gives "none" and
	 * onStateChanged(object, ...) returns false.
	 */
	@Override
	public void reset() {
		mDesiredStatesSet = null;
		mKpointStateCheckListener = null;
		mStatesMap = null;
	}

	/**
	 * Keeps only the first KapsuleViewer together with its current state and clears every other
	 * entry and the desired states. It also clears the current state and the ready flag; the
	 * previous state is kept.
	 */
	@Override
	public void resetKapsuleStateManager() {

		if(mStatesMap != null){
			String viewerState = "wait";
			KapsuleViewer kapsuleViewer = null;

			Set<Object> objectSet = mStatesMap.keySet();
			Iterator<Object> objectItr = objectSet.iterator();

			while(objectItr.hasNext()){
				Object object = objectItr.next();
	            if(object instanceof KapsuleViewer){
	                viewerState = mStatesMap.get(object);
	                kapsuleViewer = (KapsuleViewer) object;
	                break;
	            }
	        }

			mStatesMap.clear();
			if(kapsuleViewer != null)
            mStatesMap.put(kapsuleViewer,viewerState);
        }

		//Clear All items from mDesiredStatesSet
		if(	mDesiredStatesSet != null)
			mDesiredStatesSet.clear();

		mCurrentKapsuleState=null;
		mKapsuleReady =false;
	}

    @Override
    public Boolean onStateChanged(Object object, String newState) {
        return onStateChanged(object, newState,null);
    }

    /**
     * Needs a listener, a map, a non-null object that is already registered and a non-null state;
     * otherwise it returns false with nothing stored. Example: the current state is "wait" and ad
     * goes from wait to ready while the viewer is ready. checkForState fires onAchievedReadyState
     * and returns "ready"; then previous becomes "wait", current becomes "ready", and
     * onAchievedNewState("wait", "ready", params) follows. Unlike onStateChanged(Map), this never
     * sets mKapsuleReady.
     */
    @Override
	public Boolean onStateChanged(Object object, String newState,Map params) {

		if (mKpointStateCheckListener == null || mStatesMap == null || object == null) {
			Log.w(TAG, "onStateChanged#returning, map or object or stateCheckListener is null: " + object);
			return false;
		}

		if(!mStatesMap.containsKey(object)){
			Log.w(TAG, "onStateChanged#returning, map doesnot contain the object: " + object);
			return false;
		}
		
		if(newState == null){
			Log.w(TAG, "onStateChanged#returning, object or state is null");
			return false;
		}
		mStatesMap.put(object, newState);
		Log.v(TAG, "onStateChanged#not returning");
		String checkedState = checkForState(params);
		// A null current state, at start or after resetKapsuleStateManager, never matches, so the
		// first computed state is always reported as new.
		if (!checkedState.equalsIgnoreCase(mCurrentKapsuleState)) {
			mPreviousKapsuleState = mCurrentKapsuleState;
			mCurrentKapsuleState = checkedState;
			// If the listener is gone by this point, false is returned even though the new state
			// was stored and recorded.
			if(mKpointStateCheckListener == null) return false;
			mKpointStateCheckListener.onAchievedNewState(mPreviousKapsuleState,
					mCurrentKapsuleState,params );

		}
		return true;
    }
	
    /**
     * Recomputes from the map as it stands and notifies on any case-insensitive change of the
     * aggregate. Reaching "ready" sets mKapsuleReady, which only setKapsuleReady or
     * resetKapsuleStateManager clear.
     */
    @Override
    public Boolean onStateChanged(Map params) {
        String checkedState = checkForState(params);
        if (!checkedState.equalsIgnoreCase(mCurrentKapsuleState)) {
            mPreviousKapsuleState = mCurrentKapsuleState;
            mCurrentKapsuleState = checkedState;
            mKpointStateCheckListener.onAchievedNewState(mPreviousKapsuleState,
                    mCurrentKapsuleState,params );
            if(checkedState.equalsIgnoreCase("ready"))
            	mKapsuleReady= true;
        }
        return true;
    }

	@Override
	public void setKapsuleReady(boolean ready) {
		this.mKapsuleReady=ready;
	}
	
	@Override
	public void setKpointStateCheckListener(IKapsuleStateCheckListener kkpointStateCheckListener) {
		mKpointStateCheckListener = kkpointStateCheckListener;
	}
	
	public void setStatesSets(Map<Object, String> stateSets) {
		this.mStatesMap = stateSets;
	}
}
