/*
 * Records a viewer's offline playback analytics for one kapsule as a JSON document kept in a
 * storage file whose name is fixed once per instance. analyticsPlaybackStart fills in the session
 * fields, attaches empty actions and intervals arrays, and saves the document. Each later tracking
 * call re-reads that file, appends one action or interval, and saves it back, so playback start
 * must come first or the reads fail and the event is dropped. getKapsuleQuizScore reads the same
 * file and counts correct answers per quiz. The document, actions and intervals fields are
 * replaced by each read rather than kept as the source of truth.
 */
package com.renrerel.android.kapsule.view.local;

import android.os.Build;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.core.KapsuleViewAnalyticsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LKapsuleViewAnalyticsManager implements IKapsuleViewAnalyticsManager
{
	private static final String TAG = LKapsuleViewAnalyticsManager.class.getCanonicalName();
	
	/**
	 * Action kinds written into each action's "type" field; toString returns the wire string,
	 * which is what both the trackers and getKapsuleQuizScore compare against.
	 */
	public enum ActionType {
		ANSWER("answer"), 
		SEARCH("search"), 
		FULLSCREEN("fullscreen"), 
		GOTO_ARTIFACT("gotoArtifact"),
		SHARE("share"),
		DOWNLOAD("download");

		private final String type;

		private ActionType(String type) {
			this.type = type;
		}

		/**
		 * A null argument yields false instead of throwing.
		 */
		public boolean equalsType(String otherType) {
			return (otherType == null) ? false : type.equals(otherType);
		}
		
		@Override
		public String toString() {
			return this.type;
		}
	}
	
	private Kapsule kapsule;
	
	private KapsulePlaybackInfo kapPlaybackInfo;
	
	private KPointConfig config;
	
	private IKPointStorageManager storageMgr;
	
	/**
	 * Set once in the constructor, so every save and read by this instance targets the same file
	 * however much later it happens.
	 */
	private String filename;
	
	private JSONArray actions;
	
	private JSONArray intervals;
	
	private User user;
	
	/**
	 * Holds whatever was last built or read; most methods overwrite it from the file, so it can be
	 * null after a failed read.
	 */
	private JSONObject document;
	  
	public long kapsuleBeginTime = 0;

	public LKapsuleViewAnalyticsManager(Kapsule kapsule, KapsulePlaybackInfo kapPlaybackInfo, KPointConfig config) 
	{
		storageMgr = KPointStorageManager.getInstance(config);
		this.kapsule = kapsule;
		this.kapPlaybackInfo = kapPlaybackInfo;
		this.config = config;
		user = config.getUser();
		
		kapsuleBeginTime = 0;
		
		// Depends on kapsule being assigned above, since the kapsule id is part of the name.
		filename = analyticsFileForCurrentPlayback();
		document = new JSONObject();
		actions = new JSONArray();
		intervals = new JSONArray();
	}

	@Override
	public void analyticsPlaybackStart(long kapsuleBeginTime, boolean isHLS) 
	{
		// Header keys that are updated later (timeSpent, timeUpdated) are set here, so
		// trackViewInterval can read "timeSpent" with getInt.
		try 
		{
			document.put("branchRevision", "t3:130008");
			document.put("browser", "OTHER");
			
			String device = "Android Mobile";
			if (BaseKLibUtil.isTablet(config.getApplicationContext()))
			{
				device = "Android Tablet";
			}
			
			document.put("device", device);
			document.put("os", "ANDR");
			
			document.put("browserVersion", "5.1.130008");
			document.put("osVersion", Build.VERSION.RELEASE);
			
			document.put("viewSource", "offline");
			document.put("domain", config.getKPointDomainPreferences().getDomain());
			
			
			document.put("format", "H5");
			document.put("gConfId", kapsule.getKapsule_id());
			document.put("ipAddress", null);
			
			document.put("kapsulePublishedFlag", kapsule.isPublished_flag());
			
			document.put("owner", kapsule.getOwner_name());
			document.put("publishedDuration", kapsule.getPublished_duration());
			document.put("timeCreated", config.getTimeInMS());
			document.put("timeSpent", 0);
			document.put("timeUpdated", config.getTimeInMS());
			document.put("type", "kapsuleView");
			document.put("viewSite", user.getDomain());
			// A null username and a null display name each fall back to "anonymous".
			document.put("viewer",  (user.getUsername() == null) ? "anonymous" : user.getUsername());
			
			document.put("viewerDomain", config.getKPointDomainPreferences().getDomain());
			document.put("viewerName", (user.getDisplayname() != null) ? user.getDisplayname() : "anonymous");
			
			
			document.put("downloadToken", kapsule.getDownloadToken());
			document.put("deviceId", config.getAndroidDeviceId());
			document.put("clientId", config.getAndroidDeviceId());
			
			// Empty arrays are put here so later reads can call getJSONArray("actions") and
			// getJSONArray("intervals") without a missing-key JSONException.
			document.put("actions", actions);
			document.put("intervals", intervals);
			
		} 
		catch (JSONException e) 
		{
			Log.e(TAG, "analyticsPlaybackStart: json exception:" + e.getMessage(), e);
		}
		
		try {
			// Runs in its own try, so the save still happens when a put above threw; a save
			// failure is only logged.
			storageMgr.saveAnalyticsFile(kapsule, document.toString(), filename);
		} catch (KPointApiException e) {
			Log.e(TAG,"analyticsPlaybackStart : kpoint exception:" +  e.getMessage(), e);
		} 

	}
	
	@Override
	public void recPlaybackProgress(long newPostion, long lastPostion, int resolution) 
	{
		
	}

	@Override
	public void trackKapsuleViewProgress(int offset, int percentViewed, Boolean downloading, int downloadingProgress,
				Boolean fullScreen, int resolution, boolean isHLS) 	
	{		
	}

	@Override
	public void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artifactType, int artifactId)
	{
		// Delegates with ArtifactSelectionSource.Unknown; neither overload writes the source into
		// the action.
		trackArtifactType(artifactType, artifactId, ArtifactSelectionSource.Unknown);
	}
	
	@Override
	public void trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artifactType, int artifactId,ArtifactSelectionSource source) 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("type", ActionType.GOTO_ARTIFACT.toString());
			String artType =  KapsuleViewUtil.getArtifactTypeStringForArtifactType(artifactType);
			// An artifact type with no string mapping records nothing.
			if(null == artType){
				Log.e(TAG, "trackArtifactType: artType is null");
				return;
			}
			json.put("artifactType", artType);
			// Ids are stored as strings, like the numeric fields of the other actions.
			json.put("artifactId", Integer.toString(artifactId));
			addAction(json);
		} 		
		catch (JSONException e) 
		{
			Log.e(TAG,"trackArtifactType : json exception:" +  e.getMessage(), e);
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackArtifactType : kpoint exception:" +  e.getMessage(), e);
		} catch (Exception e) {
				Log.e(TAG,"trackArtifactType : exception:" +  e.getMessage(), e);
		}
	}

	@Override
	public void trackAnswerToMCQ(int artid, int answer, Boolean correctness, long quizId) 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("type", ActionType.ANSWER.toString());
			json.put("artifactId", Integer.toString(artid));
			json.put("answerIndex", Integer.toString(answer));
			// A null correctness throws at toString and is only logged by the generic catch, so no
			// action is recorded.
			json.put("correctness", correctness.toString()); 
			// Stored as a decimal string because getKapsuleQuizScore reads it back with
			// Long.parseLong.
			json.put("quizId", Long.toString(quizId));
			addAction(json);
		} 		
		catch (JSONException e) 
		{
			Log.e(TAG,"trackAnswerToMCQ : json exception:" +  e.getMessage(), e);
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackAnswerToMCQ : kpoint exception:" +  e.getMessage(), e);
		} catch (Exception e) {
				Log.e(TAG,"trackAnswerToMCQ : exception:" +  e.getMessage(), e);
		}

	}

	@Override
	public void getKapsuleQuizScore(final IKapsuleQuizScoreListener listener) 
	{
		JSONObject doc;
		
		// Scores come from the saved file, not from memory; a failed read is reported through
		// onKapsuleQuizScoreError.
		doc = readAnaltyicsForCurrentPlay();
		document = doc;
		if (doc == null)
		{
			listener.onKapsuleQuizScoreError("analytics for current play unavailable");
			return;
		}
		
		try 
		{
			actions = document.getJSONArray("actions");
			
			Map<Long,Integer> quizIdToScoreMap = new HashMap<>();

			for(int i=0;i<actions.length();++i){				
				JSONObject jsonAction =actions.getJSONObject(i);
				// Only ANSWER actions count; a missing "type", "quizId" or "correctness" key
				// throws and ends in onKapsuleQuizScoreError.
				if(jsonAction.getString("type").equals(ActionType.ANSWER.toString())){
					// this is an quiz answer action
					Long quizId = Long.parseLong(jsonAction.getString("quizId"));		
					Boolean isCorrect = Boolean.parseBoolean(jsonAction.getString("correctness"));
					
					int increment = isCorrect ? 1 : 0;
					
					// Adds 1 per correct answer per quiz, and the first answer seeds 1 or 0.
					// Example: quiz 7 answered true, false, true gives 1, 1, 2, so the map holds
					// 7→2. A quiz answered only wrongly still appears, with 0.
					int score = quizIdToScoreMap.containsKey(quizId) ? quizIdToScoreMap.get(quizId) + increment : 
								(increment != 0 ? 1 : 0);

					quizIdToScoreMap.put(quizId, score);
				}
			}
			
			// With no answers at all, the listener receives null rather than an empty map.
			if (quizIdToScoreMap.size() == 0)
			{
				listener.onKapsuleQuizScoreSuccess(null);
			}
			else
			{
				listener.onKapsuleQuizScoreSuccess(quizIdToScoreMap);
			}
		} 
		catch (Exception e) 
		{ 
			Log.e(TAG, "getKapsuleQuizScore#offline - " + e.getLocalizedMessage());
			listener.onKapsuleQuizScoreError(e.getLocalizedMessage());
		}
	}

	@Override
	public long getKapsuleBeginTime() 
	{
		return  kapsuleBeginTime;
	}

	@Override
	public void setKapsuleBeginTime(long beginTime) 
	{
		kapsuleBeginTime = beginTime;
	}

	@Override
	public void trackShareViaEmailKapsule() 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("type", ActionType.SHARE.toString());
			json.put("email", user.getEmail());
			addAction(json);
		} 		
		catch (JSONException e) 
		{
			Log.e(TAG,"trackShareViaEmailKapsule: json exception" + e.getMessage(), e);			
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackShareViaEmailKapsule: kpoint exception" + e.getMessage(), e);			
		} catch (Exception e) {
				Log.e(TAG,"trackShareViaEmailKapsule : exception:" +  e.getMessage(), e);
		}
	}

	@Override
	public void trackSearchInKapsule(String searchTerm) 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("type", ActionType.SEARCH.toString());
			json.put("term", searchTerm);
			addAction(json);
			
			
		} catch (JSONException e) 
		{
			Log.e(TAG,"trackSearchInKapsule : json exception:" + e.getMessage(), e);
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackSearchInKapsule : kpoint exception:" + e.getMessage(), e);
		} catch (Exception e) {
				Log.e(TAG,"trackSearchInKapsule : exception:" +  e.getMessage(), e);
		}
	}

	@Override
	public void trackGoToFullScreen(Boolean isFullscreen, int offset) 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("type", ActionType.FULLSCREEN.toString());
			json.put("fullscreen", isFullscreen.toString());
			json.put("offset", Integer.toString(offset));
			addAction(json);
		} 		
		catch (JSONException e) 
		{
			Log.e(TAG,"trackGoToFullScreen : json exception:" + e.getMessage(), e);			
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackGoToFullScreen : kpoint exception:" + e.getMessage(), e);			
		} catch (Exception e) {
				Log.e(TAG,"trackGoToFullScreen : exception:" +  e.getMessage(), e);
		}
	}

	@Override
	public void trackViewInterval(long kapsuleStartTime, long kapsuleEndTime, long kapsuleNewSeekTime, int waitCount, int waitTime) 
	{
		// Times are milliseconds. Rejects negative bounds, empty or reversed spans, and spans
		// shorter than the shared minimum from KapsuleViewAnalyticsManager.
		if(kapsuleStartTime < 0 || kapsuleEndTime < 0 || kapsuleStartTime == kapsuleEndTime || kapsuleStartTime > kapsuleEndTime 
				|| kapsuleEndTime - kapsuleStartTime < KapsuleViewAnalyticsManager.MIN_KAPSULE_VIEW_INTERVAL){
			//filter ignorable intervals
			return;
		}
		JSONObject json = new JSONObject();
		try 
		{						
			// Offsets are written as whole seconds, truncated: 12500 ms becomes "12".
			json.put("startOffset", Long.toString(kapsuleStartTime/1000));
			json.put("endOffset", Long.toString(kapsuleEndTime/1000));

			// The interval is built before the read, so a failed read drops it silently.
			JSONObject doc = readAnaltyicsForCurrentPlay();
			document = doc;
			if (doc == null)
			{
				return;
			}
			
			intervals = document.getJSONArray("intervals");
			intervals.put(json);
			
			document.put("intervals", intervals);
			
			long timeSpent = document.getInt("timeSpent");
			// Adds the span truncated to seconds: start 12500 and end 47900 give 35400/1000 = 35.
			timeSpent = timeSpent + Math.abs((kapsuleStartTime-kapsuleEndTime)/1000);
			document.put("timeSpent", timeSpent);
			document.put("timeUpdated", config.getTimeInMS());
			storageMgr.saveAnalyticsFile(kapsule, document.toString(), filename);
			
			
		} 		
		catch (JSONException e) 
		{
			Log.e(TAG,"trackViewInterval : json exception:" + e.getMessage(), e);
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG,"trackViewInterval : kpoint exception:" + e.getMessage(), e);
		} catch (Exception e) {
				Log.e(TAG,"trackViewInterval : exception:" +  e.getMessage(), e);
		}
		
	}
	
	/**
	 * Names the file "<kapsule id>_<yyyyMMdd-HHmmss>.json" from the local clock, so two instances
	 * created in the same second for the same kapsule share a file.
	 */
	private String analyticsFileForCurrentPlayback() 
	{
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
	    Date date = new Date();
	    dateFormat.format(date);
	    
	    SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd-HHmmss");
	    
	    return kapsule.getKapsule_id() + "_"+ s.format(new Date()) +".json";
	}

	/**
	 * Shared append path for every action tracker: it stamps "timeOp", re-reads the file, appends,
	 * updates "timeUpdated" and saves. Exceptions propagate to the calling tracker's catch blocks,
	 * while a failed read returns quietly with nothing saved.
	 */
	private void addAction(JSONObject jsonAction) throws JSONException, KPointApiException 
	{
		JSONObject doc;
		try 
		{
			// Stamped before the read, so it records when the action was tracked.
			jsonAction.put("timeOp", config.getTimeInMS());
			doc = readAnaltyicsForCurrentPlay();
			document = doc;
			if (doc == null)
			{
				return;
			}
			
			actions = document.getJSONArray("actions");
			actions.put(jsonAction);
			document.put("actions", actions);
			document.put("timeUpdated", config.getTimeInMS());

			storageMgr.saveAnalyticsFile(kapsule, document.toString(), filename);
		} 
		catch (Throwable e) 
		{
			throw e;
		} 
	}


	/**
	 * Returns the parsed document, or null after logging any read or parse failure; every caller
	 * treats null as "skip this event".
	 */
	private JSONObject readAnaltyicsForCurrentPlay() 
	{
		
		try {
			String data = storageMgr.readAnalyticsFile(kapsule, filename);
			JSONObject doc = new JSONObject(data);
			return doc;
			
		} catch (KPointApiException e) {
			Log.e(TAG,"readAnaltyicsForCurrentPlay : kpoint exception:" +  e.getMessage(), e);
		} 
		catch (JSONException e) 
		{
			Log.e(TAG,"readAnaltyicsForCurrentPlay : json exception:" +  e.getMessage(), e);
		}
		catch (Exception e) {
			Log.e(TAG,"readAnaltyicsForCurrentPlay : exception:" +  e.getMessage(), e);
		}
		
		return null;
	}

}
