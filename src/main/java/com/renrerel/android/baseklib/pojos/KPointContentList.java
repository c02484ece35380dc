/*
 * Holds one page of content items together with its totalcount, first and last_index values from
 * JSON, plus a Count parsed from "counts" only when contentType is "kapsule". Each element of the
 * "list" array is turned into a Playlist, Channel or Kapsule according to its "type" text and
 * added to one list of KPointContent.
 */
package com.renrerel.android.baseklib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPointContentList {

	/**
	 * Starts empty, so JSON without "list" gives an empty list. setList and withList replace it
	 * rather than adding to it.
	 */
	private List<KPointContent> list = new ArrayList<KPointContent>();
	private long totalcount;
	private long first;
	private long  last_index;

	private Count count;
	
	public Count getCount() {
		return count;
	}

	public long getFirst() {
		return first;
	}

	public long getLast_index() {
		return last_index;
	}

	public List<KPointContent> getList() {
		return list;
	}

	public long getTotalcount() {
		return totalcount;
	}

	public void setFirst(long first) {
		this.first = first;
	}
	
	public void setLast_index(long last_index) {
		this.last_index = last_index;
	}

	public void setList(List<KPointContent> list) {
		this.list = list;
	}

	public void setTotalcount(long totalcount) {
		this.totalcount = totalcount;
	}

	@Override
	public String toString() {
		return "Kapsule List Totalcount: " + totalcount + " List: " + list;
	}

	/**
	 * The with... methods set the field and return this, so they can be chained.
	 */
	public KPointContentList withFirst(long first) {
		this.first = first;
		return this;
	}

	public KPointContentList withList(List<KPointContent> list) {
		this.list = list;
		return this;
	}


	public KPointContentList withTotalcount(long totalcount) {
		this.totalcount = totalcount;
		return this;
	}
	
	public KPointContentList(JSONObject jsonobject,String contentType){
		try {
			if (jsonobject.has("totalcount") && jsonobject.get("totalcount") != null)
				totalcount = jsonobject.getLong("totalcount");
			
			// contentType must be non-null. It is compared ignoring case, so "Kapsule" also
			// enables parsing of counts.
			if(contentType.equalsIgnoreCase("kapsule")){
			if (jsonobject.has("counts"))
				count = new Count(jsonobject.getJSONObject("counts"));
			}
			
			if (jsonobject.has("first"))
				first = jsonobject.getLong("first");
			
			if(jsonobject.has("last_index"))
				last_index = jsonobject.getLong("last_index");
			
			if (jsonobject.has("list")) {
				JSONArray listArray = jsonobject.getJSONArray("list");
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject obj = listArray.getJSONObject(i);
					// Compared ignoring case against the lowercased enum names "playlist" and
					// "channel". So {"type":"PLAYLIST"} becomes a Playlist, while a missing type
					// or "video" falls through to Kapsule.
					if(obj.has("type") && obj.getString("type").equalsIgnoreCase(KPointContent.KPointContentType.PLAYLIST.toString()))
						list.add(new Playlist(obj));
					else if(obj.has("type") && obj.getString("type").equalsIgnoreCase(KPointContent.KPointContentType.CHANNEL.toString()))
						list.add(new Channel(obj));
					else	
						list.add(new Kapsule(obj));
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
