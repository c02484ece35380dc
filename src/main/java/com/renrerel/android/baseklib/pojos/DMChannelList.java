/*
 * Builds a drawer-menu channel entry from one JSON object. Each of the six string fields is copied
 * only when its key is present, so a missing key leaves that field null. The getters hand the
 * stored values back unchanged.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class DMChannelList {

	private String name;
	private String title;
	private String url;
	private String channel_url;
	private String kapsules_url;
	private String content_url;

	public DMChannelList(JSONObject jsonObject) {
		try {
			if (jsonObject.has("name"))
				this.name = jsonObject.getString("name");
			if (jsonObject.has("title"))
				this.title = jsonObject.getString("title");
			if (jsonObject.has("url"))
				this.url = jsonObject.getString("url");
			if (jsonObject.has("channel_url"))
				this.channel_url = jsonObject.getString("channel_url");
			if (jsonObject.has("kapsules_url"))
				this.kapsules_url = jsonObject.getString("kapsules_url");
			if (jsonObject.has("content_url"))
				this.content_url = jsonObject.getString("content_url");
		} catch (Exception e) {
			// rethrowUnchecked throws e itself, so a JSONException from getString leaves the
			// constructor as that same checked exception; the throw keyword only tells the
			// compiler this path ends.
			throw rethrowUnchecked(e);
		}
	}

	public String getChannel_url() {
		return channel_url;
	}

	public String getContent_url() {
		return content_url;
	}

	public String getKapsules_url() {
		return kapsules_url;
	}

	public String getName() {
		return name;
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
