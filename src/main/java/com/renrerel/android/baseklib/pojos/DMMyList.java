package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

/**
 * An entry of the "my" part of the drawer menu: a title and the url of its list, read as {@link DMKapsuleList}.
 */
public class DMMyList extends DMKapsuleList {

	/**
	 * Only title and url are read; other keys of the entry are ignored.
	 */
	public DMMyList(JSONObject jsonObject) {
		super(jsonObject);
	}

}
