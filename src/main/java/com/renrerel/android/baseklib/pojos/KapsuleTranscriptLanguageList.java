/*
 * Holds one transcript entry read from JSON: its id, a language locale string, a transcript URL
 * string, and default and enabled booleans.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class KapsuleTranscriptLanguageList {
	private String transcript_url;
	private long id;
	private String language_locale;
	private boolean is_default;
	private boolean is_enabled;


	public long getId() {
		return id;
	}

	public String getLanguage_locale() {
		return language_locale;
	}

	public String getTranscript_url() {
		return transcript_url;
	}

	public boolean isIs_default() {
		return is_default;
	}

	public boolean isIs_enabled() {
		return is_enabled;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

	public void setIs_enabled(boolean is_enabled) {
		this.is_enabled = is_enabled;
	}

	public void setLanguage_locale(String language_locale) {
		this.language_locale = language_locale;
	}

	public void setTranscript_url(String transcript_url) {
		this.transcript_url = transcript_url;
	}

	/**
	 * Each key is optional. A missing key leaves id at 0, the booleans false and the strings null.
	 * A value of the wrong type makes the org.json getter throw, which is rethrown from the catch.
	 */
	public KapsuleTranscriptLanguageList (JSONObject jsonobject) {
		try {
			if (jsonobject.has("id"))
				id = jsonobject.getLong("id");
			if  (jsonobject.has("language_locale"))
			{
				language_locale = jsonobject.getString("language_locale");
			}
			if(jsonobject.has("is_default"))
			{
				is_default = jsonobject.getBoolean("is_default");
			}
			if(jsonobject.has("is_enabled"))
			{
				is_enabled = jsonobject.getBoolean("is_enabled");
			}
			if(jsonobject.has("transcript_url"))
			{
				transcript_url = jsonobject.getString("transcript_url");
			}

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at runtime, so the cast never fails and the original exception reaches the
		// caller as-is.
		throw (T) thrown;
	}

}
