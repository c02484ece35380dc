/*
 * Builds local paths for a kapsule's playback media and fish-eye thumbnails, using the storage
 * manager for the stored config. When the storage manager throws KPointApiException, the error is
 * logged and null is returned, so callers must handle a null path.
 */
package com.renrerel.android.kapsule.view.local;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleMediaHelper;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;

public class LKapsuleMediaHelper implements IKapsuleMediaHelper
{
	private static final String TAG = LKapsuleMediaHelper.class.getCanonicalName();
	
	private Kapsule kapsule;
	
	private KapsulePlaybackInfo kapPlaybackInfo; 
	
	private KPointConfig config;
	
	public LKapsuleMediaHelper(Kapsule kapsule, KapsulePlaybackInfo kapPlaybackInfo, KPointConfig config) 
	{
		this.kapsule = kapsule;
		this.kapPlaybackInfo = kapPlaybackInfo;
		this.config = config;
	}

	@Override
	public String getFishEyeThumbnailPath(final String name)
	{
		/*
		 * Thumbnails are read as files from the images directory
		 * inside the kapsule's view meta info directory.
		 */
		try 
		{
			return "file://" + KPointStorageManager.getInstance(config).getKapsuleViewMetaInfoDirPath(kapsule) + "/images/" + name;
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG, "getFishEyeThumbnailPath: ", e);
		}
		
		return null;
	}
	
	@Override
	public String getMediaPath(final String name)
	{
		/*
		 * The name is not used; the local playlist path is fixed.
		 */
		
		try 
		{
			return KPointStorageManager.getInstance(config).getKapsuleViewMediaDir(kapsule).getAbsolutePath() + "/playlist.m3u8";
		} 
		catch (KPointApiException e) 
		{
			Log.e(TAG, "getMediaPath: ", e);
		}

		return null;
	}

}
