package com.renrerel.android.kapsule.create.listeners;

import com.renrerel.android.baseklib.listeners.INetworkListener;

/**
 * <p>
 *   Listener interface that is used to notify of the file upload progress and other events.
 * </p>
 */
public interface FileUploadListener extends INetworkListener{

	/**
	 * Calls back the method with the progress of the upload.
	 *
	 * @param progress: Byte number of bytes that have been successfully uploaded.
	 * @param total: Byte number indicating the total number of bytes that must be uploaded.
	 * @param itemId: {@link java.lang.String} key of the item being uploaded.
	 */
	public void onFileUploadProgress(long progress, long total, String itemId);
	
	/**
	 * Calls back the method when an upload request has completed.
	 *
	 * @param progress: number of requests that have been successfully uploaded.
	 * @param total: total number of requests.
	 * @param itemId: {@link java.lang.String} key of the item being uploaded.
	 */
	public void onFileUploadSuccess(int progress, int total, String itemId);
	
	/**
	 * Calls back the method to notify that the rest call has errored.
	 * @param errorMessage the error message
	 * @param itemId
	 */
	public void onFileUploadFail(String errorMessage,String itemId);
	
	/**
	 * Calls back the method to notify that file upload has been cancelled
	 * @param key
	 */
	public void onFileCancelUpload(String key);

	/**
	 * Calls back the method to notify that file upload has been paused.
	 * @param key
	 */
	public void onFilePaused(String key);
	
}
