/*
 * Builds three lists from a JSON object's kapsules, channels and my arrays, wrapping each element
 * in DMKapsuleList, DMChannelList or DMMyList in array order. A key that is missing or holds a
 * non-array value leaves its list empty. An element that is not a JSON object aborts construction
 * with the original exception.
 */
package com.renrerel.android.baseklib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMList {

	private List<DMKapsuleList> kapsules = new ArrayList<DMKapsuleList>();
	private List<DMChannelList> channels = new ArrayList<DMChannelList>();
	private List<DMMyList> my = new ArrayList<DMMyList>();

	public DMList(JSONObject jsonObject) {
		try {
			if (jsonObject.has("kapsules")) {
				// optJSONArray returns null when the value is not an array, so such a key is
				// skipped instead of throwing.
				JSONArray kapsArray = jsonObject.optJSONArray("kapsules");
				if (kapsArray != null)
					for (int i = 0; i < kapsArray.length(); i++)
						kapsules.add(new DMKapsuleList(kapsArray
								.getJSONObject(i)));
			}

			if (jsonObject.has("channels")) {
				JSONArray channelsArray = jsonObject.optJSONArray("channels");
				if (channelsArray != null)
					for (int i = 0; i < channelsArray.length(); i++)
						channels.add(new DMChannelList(channelsArray
								.getJSONObject(i)));
			}

			if (jsonObject.has("my")) {
				JSONArray myArray = jsonObject.optJSONArray("my");
				if (myArray != null)
					for (int i = 0; i < myArray.length(); i++)
						my.add(new DMMyList(myArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			throw rethrowUnchecked(e);

		}

	}

	public List<DMChannelList> getChannels() {
		// Returns the live list; the getters and setters share and replace the list itself, not a
		// copy.
		return channels;
	}

	public List<DMKapsuleList> getKapsules() {
		return kapsules;
	}

	public List<DMMyList> getMy() {
		return my;
	}

	public void setChannels(List<DMChannelList> channels) {
		this.channels = channels;
	}

	public void setKapsules(List<DMKapsuleList> kapsules) {
		this.kapsules = kapsules;
	}

	public void setMy(List<DMMyList> my) {
		this.my = my;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

}
