/*
 * Base content item whose only state is its type, read from the JSON "type" key. It falls back to
 * VIDEO when the key is missing or blank.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class KPointContent {
		
	/**
	 * Upper- and lower-case constants exist side by side, so JSON type text in either case passes
	 * the case-sensitive valueOf. toString lowercases, so VIDEO and video both print "video", and
	 * equalsType ignores case, so VIDEO.equalsType(video) is true.
	 */
	public enum KPointContentType {
		VIDEO("VIDEO"), PLAYLIST("PLAYLIST"), CHANNEL("CHANNEL"), video(
				"video"), playlist("playlist"), channel("channel");

		private final String type;

		private KPointContentType(String s) {
			type = s;
		}

		private String getValue() {
			return this.type.toLowerCase();
		}

		public boolean equalsType(KPointContentType typeValue) {
			return (typeValue != null)
					&& type.equalsIgnoreCase(typeValue.toString());
		}

		@Override
		public String toString() {
			return this.getValue();
		}
	}


	protected KPointContentType type; 
	
	public KPointContentType getType() {
		return type;
	}
	
	public KPointContent(){
		
	}
	
	public KPointContent(JSONObject jObject){
		try {
		if (jObject.has("type")) {
			String tempType = jObject.getString("type");
			// Null, "null" in any case, or empty text becomes VIDEO. Mixed case such as "Video"
			// matches no constant, so valueOf throws.
			if(tempType == null || tempType.equalsIgnoreCase("null") || tempType.length() == 0){
				type = KPointContentType.VIDEO;
			}
			else {
				type = KPointContentType.valueOf(tempType);
			}
			
		}
		else {
			type  = KPointContentType.VIDEO;
		}
		}
		catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
