package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

/**
 * A subcategory of a drawer-menu content entry ({@link Content}); the app reads none of its fields.
 */
public class Subcategory {

	/**
	 * The JSON is not read, and the object keeps no state.
	 */
	public Subcategory(JSONObject jsonObject) {
	}

}
