/*
 * Reads a screen name and an ordered list of Content entries from JSON. Each element of the
 * "content" array is passed to the Content constructor in array order and appended to the list.
 * Any JSON error is rethrown unchecked.
 */
package com.renrerel.android.baseklib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawerMenu {

	private String screen;

	/**
	 * Starts empty, so JSON without "content" gives an empty list rather than null. setContent
	 * replaces the list wholesale.
	 */
	private List<Content> content = new ArrayList<Content>();

	public List<Content> getContent() {
		return content;
	}

	public String getScreen() {
		return screen;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public DrawerMenu(JSONObject jsonobject) {
		try {
			if (jsonobject.has("screen"))
				this.screen = jsonobject.getString("screen");

			if (jsonobject.has("content")) {
				JSONArray contentsJSONArray = jsonobject.getJSONArray("content");
				for (int i = 0; i < contentsJSONArray.length(); i++) {
					content.add(new Content(contentsJSONArray.getJSONObject(i)));
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
