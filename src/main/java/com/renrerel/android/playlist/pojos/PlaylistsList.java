/*
 * Turns a playlists listing response into a total count and a list of Playlist objects, one for
 * each element of the list array.
 */
package com.renrerel.android.playlist.pojos;

import com.renrerel.android.baseklib.pojos.Playlist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsList {
	private Integer totalcount;
	private ArrayList<Playlist> list = new ArrayList<Playlist>();

	public ArrayList<Playlist> getList() {
		return list;
	}

	public Integer getTotalcount() {
		return totalcount;
	}

	public void setList(ArrayList<Playlist> list) {
		this.list = list;
	}

	public void setTotalcount(Integer totalcount) {
		this.totalcount = totalcount;
	}

	public PlaylistsList(JSONObject jObj) throws JSONException {
		// Both keys are optional: without totalcount the count stays null, and without list the
		// list stays empty.
		if (jObj.has("totalcount"))
			totalcount = jObj.getInt("totalcount");
		if (jObj.has("list")) {
			JSONArray jsonArray = jObj.getJSONArray("list");
			// Elements are parsed in order; if any element fails, the constructor throws and no
			// partly filled object reaches the caller.
			for (int i = 0; i < jsonArray.length(); i++) {

				list.add(new Playlist(jsonArray.getJSONObject(i)));
			}
		}
	}
}
