/*
 * Reads a title and a url from one JSON object and leaves either null when its key is absent;
 * DMMyList uses this same constructor, and a JSONException from getString is rethrown unchanged
 * without being declared.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class DMKapsuleList {

	private String title;
	private String url;

	public DMKapsuleList(JSONObject jsonObject) {
		try {
			if (jsonObject.has("title"))
				this.title = jsonObject.getString("title");
			if (jsonObject.has("url"))
				this.url = jsonObject.getString("url");
		} catch (Exception e) {
			throw rethrowUnchecked(e);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

}
