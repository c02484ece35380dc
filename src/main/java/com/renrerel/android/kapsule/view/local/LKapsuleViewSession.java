/*
 * Runs an offline kapsule view session from a package already stored on the device.
 * prepareForKapsulePlayback starts a background thread that loads the kapsule from the content
 * provider and reports info success, which creates the local artifacts manager. The same thread
 * then unzips the package and supplies fixed metadata and a one-entry timeline in place of server
 * responses. On success it builds the local media helper and analytics manager and notifies the
 * view listener, all on that thread. Operations that need the network are left empty.
 */
package com.renrerel.android.kapsule.view.local;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.listeners.IKPointStorageManagerListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.view.core.KapsuleViewSession;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LKapsuleViewSession extends KapsuleViewSession implements IKPointStorageManagerListener
{
	private static final String TAG = LKapsuleViewSession.class.getCanonicalName();

	public LKapsuleViewSession(final Kapsule kapsule, final IKapsuleViewSessionListener listener, final KPointConfig config) 
	{
		// "dir" is passed to the base constructor as it stands, and the session is marked
		// downloaded from the start because its content comes from local storage.
		super(kapsule, "dir", listener, config);
		storageManager = KPointStorageManager.getInstance(this.config);
		downloaded = true;
	}


	/**
	 * Unzip and initialization of metadata for playback. For local kapsules, these are to be done synchronously.
	 */
	private void initKapsuleFromLocalStore()
	{
		boolean success = false;
		
		try
		{
			// Re-reads the kapsule record from the provider, replacing the instance held by the
			// base class, before unzipping it.
			kapsule = CPHelper.readkapsuleFromProvider(kapsule.getKapsule_id(), config);
			// This session is the unzip listener, so OnUnzipKapsuleSuccess asks the artifacts
			// manager for the quiz, and that manager must already exist.
			storageManager.unzipPackage(kapsule, this);
		
			// Fixed metadata for local playback: one audio-video clip whose HLS master playlist is
			// master.m3u8, and scribbling with a begin of -1.
			String metaInfoJson = "{\"av\":{\"present\":1,\"viewtimes\":[0],\"ffmp4\":1,\"clips\":[{\"hlsmaster\":\"master.m3u8\",\"type\":\"av\",\"clipid\":1}]},\"scribbling\":{\"clips\":[{\"begin\":-1}]}}";
			metaInfo = new KapsuleMetaInfo(new JSONObject(metaInfoJson));
	
			timeline = new ArrayList<KapsuleTimeLine>();
			// A single timeline entry at timestamp 0 with video as its only media.
			JSONArray timelineDataArray = new JSONArray("[{\"timestamp\":0,\"media\":[\"VIDEO\"]}]");
			int timelineDataCount = timelineDataArray.length();
			for(int i=0; i<timelineDataCount; i++)
			{
				timeline.add(new KapsuleTimeLine(timelineDataArray.getJSONObject(i)));
			}
			
			// Reached only if the provider read, the unzip call and both JSON parses completed
			// without throwing.
			success = true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "onKapsuleViewSuccess: could not unpack kapsule", e);
		}
		
		if (success)
		{
			// Passes the inherited playbackInfo and asIndex as they stand, and null for the image
			// index.
			this.onKapsuleViewSuccess(playbackInfo, metaInfo, timeline, null, asIndex);
		}
		else
		{
			// Any exception above, including one from the unzip, is reported as OKAP_UNPACKING.
			this.onKapsuleViewError(KPointErrorCode.OKAP_UNPACKING);
		}
	}

	
	/**
	 * Empty hook, called near the end of onKapsuleViewSuccess.
	 */
	protected void initPlaybackComponents()
	{
	}

	@Override
	public void createArtifactManager() 
	{
	}
	
	@Override
	public void OnUnzipKapsuleSuccess() 
	{
		try
		{
			// Relies on the artifactsManager created in onKapsuleInfoSuccess; a quiz failure is
			// only logged and does not stop playback setup.
			artifactsManager.getKapsuleQuiz();
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG, "getKapsuleArtifacts: quiz failed "+ e);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//////////////////		Listener implementation		/////////////////////
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onKapsuleInfoSuccess(final Kapsule kapsule)
	{
		// Base handling runs first, before the listener check.
		super.onKapsuleInfoSuccess(kapsule);

		if (this.viewListener == null)
		{
			Log.e(TAG, "onKapsuleInfoSuccess: kapsule view listener is null");
			return;
		}

		Log.d(TAG, "onKapsuleInfoSuccess: creating artifacts manager for " + this.kapsule.getKapsule_id());
		this.viewListener.onKapsuleInfoSuccess();
		
		// The artifacts manager is created only when a view listener is present, after the
		// listener is told that info succeeded.
		artifactsManager = new LKapsuleArtifactManager(this.kapsule, this.kapsuleArtifactListener, this.config);
	}

	@Override
	public void onKapsuleViewSuccess(final KapsulePlaybackInfo playbackInfo, final KapsuleMetaInfo metaInfo, final List<KapsuleTimeLine> timeline, final List<KapsuleImageIndex> imgIndex, final KapsuleASIndex asIndex)
	{
		// Here the check comes before the base call, so without a listener the base class is not
		// updated either.
		if (this.viewListener == null)
		{
			Log.e(TAG, "onKapsuleViewSuccess: kapsule view listener is null");
			return;
		}

		super.onKapsuleViewSuccess(playbackInfo, metaInfo, timeline, imgIndex, asIndex);

		Log.d(TAG, "onKapsuleViewSuccess: creating media manager");
		// Both helpers are built from this.playbackInfo as set by the base call above.
		this.mediaHelper = new LKapsuleMediaHelper(this.kapsule, this.playbackInfo, this.config);
		
		this.viewAnalyticsManager = new LKapsuleViewAnalyticsManager(this.kapsule, this.playbackInfo, this.config);

		this.initPlaybackComponents();

		// The listener hears of success only after the media helper and analytics manager exist,
		// so it can use them at once.
		this.viewListener.onKapsuleViewSuccess();
	}

	@Override
	public void onSecurityTokeMismatch() 
	{
		if (this.viewListener == null)
		{
			Log.e(TAG, "onSecurityTokeMismatch: kapsule view listener is null");
			return;
		}
		if(kapsule == null){
			Log.e(TAG, "onSecurityTokeMismatch: ");
		}else{
			Log.e(TAG, "onSecurityTokeMismatch: kapsule:" + this.kapsule.toString());
		}
		
		// A token mismatch is reported with the same unpacking error code as a failed unzip.
		this.viewListener.onKapsuleViewError(KPointErrorCode.OKAP_UNPACKING);
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////		IKapuleVewerSession methods		//////////////////
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void prepareForKapsulePlayback() 
	{
		Log.i(TAG, "prepareForKapsulePlayback: " + kapsule.getKapsule_id());
		
		// The provider read, unzip and JSON setup all run off the caller's thread, and the
		// listener callbacks arrive on this new thread.
		Thread requestHandlingThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Info success must come before initKapsuleFromLocalStore so the artifacts manager
				// exists when the unzip callback arrives.
				onKapsuleInfoSuccess(CPHelper.readkapsuleFromProvider(kapsule.getKapsule_id(), config));
				initKapsuleFromLocalStore();
			}
		});

		requestHandlingThread.start();
	}

	@Override
	public void setKapsuleScribbleInfo(ScribbleInfo scribbleInfo) {
		this.scribbleInfo = scribbleInfo;
	}

	@Override
	public void islikedKapsule(Kapsule kapsule, IKapsuleInteractionListener listener) {
		//not supported in offline mode
	}

	@Override
	public void likeKapsule(Kapsule kapsule, IKapsuleInteractionListener listener) {
		//not supported in offline mode
	}

	@Override
	public void getKapsuleInfo(Kapsule kapsule) {
		//not supported in offline mode
	}

	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public void getSearchInKapsuleSuggestions(String startString, ISearchInKapsuleListener listener) {
		//not supported in offline mode
	}
	
	@Override
	public void searchInKapsule(String text, ISearchInKapsuleListener listener) {
		//not supported in offline mode
	}
	
	@Override
	public void onKVTokenCreated(JSONObject object) {
		//not supported in offline mode
	}
	
	@Override
	public void onKapsulePlayBackInfoSuccess(KapsulePlaybackInfo playBackInfo, List<KapsuleQuiz> quizList) {
		//not supported in offline mode
	}
	
	@Override
	public void onKapsuleMetaInfoForOfflineSucces(JSONObject infoJSON) {
		//not supported in offline mode
	}

	@Override
	public void onValidateOfflineSuccess(long kvId, boolean isLiked, boolean payPerViewContentAvailableOffline, JSONObject jsonResponse) {
		//not supported in offline mode
	}

	@Override
	public void onNetworkUnavailable() {
		//not supported in offline mode
	}
}
