/*
 * Serializable holder for two image strings, thumb and full. They are filled from JSON, through
 * setters, or through the with... methods, which return this so calls can be chained.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;

import org.json.JSONObject;

public class Images implements Serializable {

	private static final long serialVersionUID = -647962719613899362L;
	private String thumb;
	private String full;

	public Images() {
	}

	public Images(JSONObject jsonobject) {
		try {
			// A null JSON object leaves both fields null instead of throwing. Each key is optional
			// on its own.
			if (jsonobject == null)
				return;
			if (jsonobject.has("thumb"))
				thumb = jsonobject.getString("thumb");
			if (jsonobject.has("full"))
				full = jsonobject.getString("full");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public String getFull() {
		return full;
	}

	public String getThumb() {
		return thumb;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public Images withFull(String full) {
		this.full = full;
		return this;
	}

	public Images withThumb(String thumb) {
		this.thumb = thumb;
		return this;
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
