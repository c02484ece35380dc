package com.android.volley.multipart;

/**
 * Listener for the progress of a multipart upload (stock Volley has no Response.ProgressListener).
 */
public interface ProgressListener
{

	/**
	 * Called when bytes of the request have been written.
	 * @param transferredBytes the bytes written so far
	 * @param totalSize the total size
	 */
	void onProgress(long transferredBytes, long totalSize);

}
