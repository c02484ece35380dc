/*
 * Serializable pair of comment and view counts read from JSON. A bad view_count value is
 * tolerated, but a bad comment_count value is not.
 */
package com.renrerel.android.baseklib.pojos;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveCount implements Serializable {

	private long comment_count;
	private long view_count;

	public long getComment_count() {
		return comment_count;
	}

	public long getView_count() {
		return view_count;
	}

	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}

	public void setView_count(long view_count) {
		this.view_count = view_count;
	}

	public LiveCount(JSONObject jsonobject) {
		try {
			if(jsonobject.has("view_count")) 
			{
				// The inner catch turns any failure reading view_count, such as a JSON null or
				// non-numeric text, into 0 plus a log warning. comment_count has no such guard, so
				// a bad value there aborts construction through the outer catch.
				try
				{
				view_count = jsonobject.getLong("view_count");
				}
				catch(Exception e) 
				{
					view_count  = 0;
					Log.w(LiveCount.class.getName(),"View count is null");
				}
			}
			if (jsonobject.has("comment_count"))
				comment_count = jsonobject.getLong("comment_count");

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	public LiveCount() {
		
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
