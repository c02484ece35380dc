package com.renrerel.android.kapsule.create.interfaces;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;

/**
 * <p>
 * Interface for Video To Kapsule Manager
 * </p>
 */
public interface IVideoToKapsuleManager {

	/**
	 * Creates a Kapsule from Video by uploading the Video.
	 *
	 * @param filePath                : Local Absolute Path of the file being uploaded
	 * @param displayName             : Caption of the video
	 * @param fileUploadProgress      : Object which provides callback methods for updating
	 *                                upload progress
	 */
	public void createKapsuleFromVideo(String filePath,String displayName,String description,FileUploadListener fileUploadProgress,boolean isCdnUpload,String key) throws KPointApiException;
	
	/**
	 * Cancel upload of Video
	 */
	public void cancelUpload();
	
	/**
	 * Pauses the upload identified by key when shouldPause is true and resumes it when false. The
	 * action goes through the helper of the latest createKapsuleFromVideo call.
	 */
	public void pauseOrResumeUpload(boolean shouldPause,FileUploadListener uploadListener, String key);

}
