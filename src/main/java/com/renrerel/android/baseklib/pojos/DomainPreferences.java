/*
 * Carries the settings of one domain, read from a JSON object or from an Android Parcel, and
 * written back out through writeToParcel, getString and toString. The JSON constructor first runs
 * the no-arg constructor, so a key missing from the JSON keeps its default value; the one
 * exception is the auth type list, which is rebuilt from the primary type. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them. The primary auth type, the
 * comma-separated authTypeString and the auth_types list are set together, and when no list text
 * is given the list holds only the primary type.
 */
package com.renrerel.android.baseklib.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DomainPreferences implements Parcelable {
	
	/**
	 * Each constant's string equals its own name, so toString output fed back to valueOf gives the
	 * same constant. equalsType compares case-sensitively and returns false for null, so
	 * LDAP.equalsType("ldap") is false.
	 */
	public enum AuthType {
	DEFAULT("DEFAULT"), LDAP("LDAP"), SAML("SAML"), GOOGLE("GOOGLE");
		
		private final String type;
		
		private AuthType(String type) {
			this.type=type;
		}
		
		public boolean equalsType(String type)
		{
			if(null!=type)
			{
				return this.type.equals(type);
			}
			return false;
		}
		
		@Override
		public String toString(){
			return this.type;
		}
	}
	/**
	 * speed_controls_enabled and high_precision_enabled come from dotted JSON keys such as
	 * "speed.controls.enabled". They are kept as raw ints with no boolean conversion.
	 */
	private int autokap_max_video_size_mb, offline_expiry_days, speed_controls_enabled, high_precision_enabled;
	private long server_epoch;
	private String domain;
	private AuthType primary_auth_type;
	/**
	 * Raw comma-separated text behind auth_types, for example "LDAP,SAML". writeToParcel and
	 * getString carry this string rather than the list, and the list is rebuilt from it when a
	 * parcel is read.
	 */
	private String authTypeString;
	private List<AuthType> auth_types;
	private String supportEmail;
	/**
	 * Stored as ints, but the is... getters treat only exactly 1 as true, so 2 or -1 reads as
	 * false.
	 */
	private int terms_of_use_enabled_flag = 0, ext_kapsule_sharing_flag = 0;
	private String live_event_enabled_for_creators, live_event_enabled_flag;
	/**
	 * Appends even if the type is already in the list. Only the list changes here: authTypeString,
	 * which writeToParcel and getString use, keeps its old value.
	 */
	public void addAuth_type(AuthType auth_type) {
		if (this.auth_types == null) {
			this.auth_types = new ArrayList<AuthType>();
		}
		this.auth_types.add(auth_type);
	}

	public String getAuthTypeArrayToString(){
		return authTypeString;
	}
	public List<AuthType> getAuth_types() {
		return auth_types;
	}

	public int getAutokap_max_videosize_mb() {
		return autokap_max_video_size_mb;
	}

	public String getDomain() {
		return domain;
	}
	
	public int getHigh_precision_enabled() {
		return high_precision_enabled;
	}
	
	public String getLive_event_enabled_flag() {
		return live_event_enabled_flag;
	}

	public String getLive_event_enabled_for_creators() {
		return live_event_enabled_for_creators;
	}

	public int getOffline_expiry_days() {
		return offline_expiry_days;
	}
	
	public AuthType getPrimaryAuthType() {
		return primary_auth_type;
	}

	public long getServer_epoch() {
		return server_epoch;
	}

	public int getSpeed_controls_enabled() {
		return speed_controls_enabled;
	}

	/**
	 * Reads every value from dp, not from this, so a.getString(b) describes b. Boolean flags are
	 * written as 1 or 0, and the other ints as their raw values. dp's primary auth type is
	 * dereferenced, so it must be non-null.
	 */
	public String getString(DomainPreferences dp) {
		String dpString = "{\"autokap_max_video_size_mb\":"
				+ dp.getAutokap_max_videosize_mb()
				+ ",\"server_epoch\":"
				+ dp.getServer_epoch()
				+ ",\"domain\":"
				+ dp.getDomain()
				+ ",\"auth_types\":\""
				+ dp.getAuthTypeArrayToString()
				+ "\""
				+ ",\"auth_type\":\""
				+ dp.getPrimaryAuthType().toString()
				+ "\""
				+ ",\"support_email\":\""
				+ dp.getSupportEmail()
				+ "\",\"terms_of_use_enabled_flag\":"
				+ (dp.isTerms_of_use_enabled_flag() ? 1 : 0)
				+ ",\"ext_kapsule_sharing_flag\":"
				+ (dp.isExt_kapsule_sharing_flag() ? 1 : 0)
				+ ",\"live_event_enabled_for_creators\":\""
				+ dp.getLive_event_enabled_for_creators() + "\""
				+ ",\"live_event_enabled\":\""
				+ dp.getLive_event_enabled_flag() + "\""
				+ ",\"high_precision_enabled\":"
				+ dp.getHigh_precision_enabled() + "}";
		return new String(dpString);
	}
	
	public String getSupportEmail() {
		return supportEmail;
	}

	public boolean isExt_kapsule_sharing_flag() {
		return (ext_kapsule_sharing_flag == 1 ? true : false);
	}

	public boolean isTerms_of_use_enabled_flag() {
		return (terms_of_use_enabled_flag == 1 ? true : false);
	}

	public void setAutokap_max_videosize_mb(int autokap_max_videosize_mb) {
		this.autokap_max_video_size_mb = autokap_max_videosize_mb;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setHigh_precision_enabled(int high_precision_enabled) {
		this.high_precision_enabled = high_precision_enabled;
	}
	
	public void setLive_event_enabled_flag(String live_event_enabled_flag) {
		this.live_event_enabled_flag = live_event_enabled_flag;
	}

	public void setLive_event_enabled_for_creators(
			String live_event_enabled_for_creators) {
		this.live_event_enabled_for_creators = live_event_enabled_for_creators;
	}

	public void setOffline_expiry_days(int offline_expiry_days) {
		this.offline_expiry_days = offline_expiry_days;
	}

	public void setServer_epoch(long server_epoch) {
		this.server_epoch = server_epoch;
	}

	@Override
	public String toString() {
		return "DomainPreferences - "+ "autokap_max_videosize_mb:"+ autokap_max_video_size_mb+ ", "+"server_epoch:"
				+ server_epoch + ", " +  "domain:" + domain+ ", "
		+ "auth_types:\"" + authTypeString+ "\"" + ", " + "auth_type:\""
				+ primary_auth_type.toString()+ "\"" + ", " + "support_email:\"" 
				+ supportEmail+ "\"" + ", " + "live_event_enabled_for_creators:\""
				+ live_event_enabled_for_creators+ "\"" + ", " + "live_event_enabled:\""
				+ live_event_enabled_flag+ "\"";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor; a new field has to
	 * go at the same position in both. The primary type is written by name so that the reader can
	 * pass it to AuthType.valueOf.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(autokap_max_video_size_mb);
		dest.writeLong(server_epoch);
		dest.writeString(domain);
		dest.writeString(primary_auth_type.toString());
		dest.writeString(authTypeString);
		dest.writeString(supportEmail);
		dest.writeInt(terms_of_use_enabled_flag);
		dest.writeInt(ext_kapsule_sharing_flag);
		dest.writeString(live_event_enabled_for_creators);
		dest.writeString(live_event_enabled_flag);
		dest.writeInt(high_precision_enabled);
		dest.writeInt(offline_expiry_days);
		dest.writeInt(speed_controls_enabled);
	}

	/**
	 * Defaults: the ints are 0, the primary type is DEFAULT, the list is [DEFAULT], authTypeString
	 * is "DEFAULT", and the support email is a built-in address.
	 */
	public DomainPreferences() {
		terms_of_use_enabled_flag = 0 ;
		ext_kapsule_sharing_flag = 0;
		offline_expiry_days = 0;
		speed_controls_enabled = 0;
		high_precision_enabled = 0;
		primary_auth_type  = AuthType.DEFAULT;
		auth_types = new ArrayList<AuthType>();
		auth_types.add(primary_auth_type);
		authTypeString = primary_auth_type.toString();
		supportEmail = "teamsupport@renrerel.com";
	}

	public DomainPreferences(JSONObject jsonobject) 
	{
		// Sets every default first, so each JSON key below is optional.
		this();
		try {
			if (jsonobject.has("autokap_max_video_size_mb"))
				this.autokap_max_video_size_mb = jsonobject
						.getInt("autokap_max_video_size_mb");
			if (jsonobject.has("server_epoch"))
				this.server_epoch = jsonobject.getLong("server_epoch");
			if (jsonobject.has("domain"))
				this.domain = jsonobject.getString("domain");
			if (jsonobject.has("auth_type")) {
				String s = jsonobject.getString("auth_type");
				// A null, empty or literal "null" value (in any case) means DEFAULT. Any other
				// text must match a constant name exactly, or valueOf throws
				// IllegalArgumentException, which is rethrown from the catch.
				if(s == null || s.length() == 0 || s.equalsIgnoreCase("null")){
					this.primary_auth_type = AuthType.DEFAULT;
				}
				else {
					this.primary_auth_type = AuthType.valueOf(s);
				}
			}
			if (jsonobject.has("support_email")) {
				String s = jsonobject.getString("support_email");
				if(s == null || s.length() == 0 || s.equalsIgnoreCase("null")){
					this.supportEmail = "teamsupport@renrerel.com";
				}
				else {
					this.supportEmail = s;
				}
			}
			// Parsed after auth_type so that the fallback uses the primary type from this JSON.
			// For "LDAP,SAML" the list becomes [LDAP, SAML]. Chunks are not trimmed, so each one
			// must be an exact constant name with no spaces around it.
			if (jsonobject.has("auth_types")) {
				String s = jsonobject.getString("auth_types");
				if(s == null || s.length() == 0 || s.equalsIgnoreCase("null")){
					this.auth_types.clear();
					this.auth_types.add(primary_auth_type);
					authTypeString = primary_auth_type.toString();
				}
				else {
					this.auth_types.clear();
					authTypeString = s;
					String[] chunks = s.split(",");
					for (int i = 0; i < chunks.length; i++) {
						this.auth_types.add(AuthType.valueOf(chunks[i]));
					}
				}
			}
			else {
				// The list must be reset even when the key is absent: this() filled it with
				// DEFAULT before auth_type may have changed the primary type.
				this.auth_types.clear();
				this.auth_types.add(primary_auth_type);
				authTypeString = primary_auth_type.toString();
			}
			if (jsonobject.has("terms_of_use_enabled_flag"))
				this.terms_of_use_enabled_flag = jsonobject
						.getInt("terms_of_use_enabled_flag");
			if (jsonobject.has("ext_kapsule_sharing_flag"))
				this.ext_kapsule_sharing_flag = jsonobject
						.getInt("ext_kapsule_sharing_flag");
			if (jsonobject.has("live_event_enabled_for_creators"))
				this.live_event_enabled_for_creators = jsonobject.getString("live_event_enabled_for_creators");
			if (jsonobject.has("live_event_enabled"))
				this.live_event_enabled_flag =jsonobject.getString("live_event_enabled");
			if (jsonobject.has("offline.expiry.days"))
				this.offline_expiry_days =jsonobject.getInt("offline.expiry.days");
			if(jsonobject.has("speed.controls.enabled")) 
				this.speed_controls_enabled =jsonobject.getInt("speed.controls.enabled");
			if(jsonobject.has("high.precision.enabled")) 
				this.high_precision_enabled =jsonobject.getInt("high.precision.enabled");
		} catch (Throwable t) {
			// Any failure, for example a JSONException when getInt meets a non-numeric value,
			// leaves the constructor as the original throwable.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Does not call this(). Every field is set from the parcel, so supportEmail can come back null
	 * if null was written.
	 */
	public DomainPreferences(Parcel in) 
	{
		terms_of_use_enabled_flag = 0 ;
		ext_kapsule_sharing_flag = 0;
		offline_expiry_days = 0;
		speed_controls_enabled = 0;
		high_precision_enabled = 0;
		autokap_max_video_size_mb = in.readInt();
		server_epoch = in.readLong();
		domain = in.readString();
		String s = in.readString();
		if(s == null || s.length() == 0 || s.equalsIgnoreCase("null")){
			this.primary_auth_type = AuthType.DEFAULT;
		}
		else {
			this.primary_auth_type = AuthType.valueOf(s);
		}
		s = in.readString();
		// Always null at this point because this() was not run, so the list is created here before
		// it is filled.
		if(auth_types == null){
			auth_types = new ArrayList<AuthType>();
		}
		if(s == null || s.length() == 0 || s.equalsIgnoreCase("null")){
			this.auth_types.clear();
			this.auth_types.add(primary_auth_type);
			authTypeString = primary_auth_type.toString();
		}
		else {
			this.auth_types.clear();
			authTypeString = s;
			String[] chunks = s.split(",");
			for (int i = 0; i < chunks.length; i++) {
				this.auth_types.add(AuthType.valueOf(chunks[i]));
			}
		}

		supportEmail = in.readString();
		terms_of_use_enabled_flag = in.readInt();
		ext_kapsule_sharing_flag = in.readInt();
		live_event_enabled_for_creators = in.readString();
		live_event_enabled_flag = in.readString();
		high_precision_enabled = in.readInt();
		offline_expiry_days = in.readInt();
		speed_controls_enabled = in.readInt();

	}

	/**
	 * Android needs this static CREATOR field to rebuild instances from a Parcel; it delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<DomainPreferences> CREATOR = new Parcelable.Creator<DomainPreferences>() {
		@Override
		public DomainPreferences createFromParcel(Parcel in) {
			return new DomainPreferences(in);
		}

		@Override
		public DomainPreferences[] newArray(int size) {
			return new DomainPreferences[size];
		}
	};

	// Rethrows checked exceptions (e.g. JSONException) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original throwable propagates
		// unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
