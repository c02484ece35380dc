/*
 * Downloads the body at url into the file at filePath as a prioritized task, copying in 32 KB
 * chunks. It reports through onSuccess after both streams are closed, or through onFailure on any
 * IOException.
 */
package com.renrerel.android.baseklib.tasks;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseKPointHttpUrlConnectionTask extends BaseFutureTask
{
	private static final String TAG = BaseKPointHttpUrlConnectionTask.class.getName();
	
	protected String url, filePath;
	
	public BaseKPointHttpUrlConnectionTask(String url, String filePath, int priority)
	{
		super(priority);
		
		this.url = url;
		this.filePath = filePath;
	}
	
	@Override
	public void run()
	{
		try
		{
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setUseCaches(true);
			
			// HttpURLConnection throws here for error statuses such as 404, so those end in
			// onFailure before the file is opened.
			InputStream in = c.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			byte[] data = new byte[32768];
	
			File eFile = new File(filePath);
			// Creates the file or truncates an existing one.
			FileOutputStream eFOS = new FileOutputStream(eFile);
			
			int retval;
			while ((retval = bin.read(data)) > 0)
			{      
				eFOS.write(data, 0, retval);
			}
			
			eFOS.close();
			bin.close();
			onSuccess();
		}
		catch (IOException ex)
		{
			Log.d(TAG, "run : Error in writing to file", ex);
			onFailure();
		}
	}
	
	protected abstract void onSuccess();
	protected abstract void onFailure();
}
