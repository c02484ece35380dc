/*
 * Models a user account read from a JSON object and written to or read from an Android Parcel.
 * Both the JSON constructor and the no-argument one start from uid 0 and a NEVER resume
 * preference. writeToParcel and User(Parcel) must handle the same fields in the same order and
 * with the same types, since a Parcel carries no field names; CREATOR calls User(Parcel) to
 * rebuild instances. oldDomain, oldEmail and cabsSession are never read from JSON; they arrive
 * only through setters or a parcel.
 */
package com.renrerel.android.baseklib.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable {

  private String displayname;
  private String email;
  private String username;
  private int uid;
  /**
   * Kept as a long; getCan_create_kapsule() is true only when it equals exactly 1, so a JSON value
   * of 2 reads as false, while the setter stores only 1 or 0.
   */
  private long can_create_kapsule;
  private String domain;
  private ResumePreferences resume_preference;
  private String oldDomain;
  private String oldEmail;
  private String cabsSession;
  private String error;
  private boolean gdpr_consent;
  private String timezone_name;
  private String user_role;
  private int role_id;

  public enum ResumePreferences {
    ALWAYS("ALWAYS"), ASK("ASK"), NEVER("NEVER");
    private final String type;

    private ResumePreferences(String type) {
      this.type = type;
    }

    /**
     * Case-sensitive comparison with the stored text; a null argument returns false instead of
     * throwing.
     */
    public boolean equalsType(String otherValue) {
      return otherValue != null && type.equals(otherValue);
    }

    /**
     * Returns the same text as the constant's name, which lets User(Parcel) turn the written
     * string back into a constant with valueOf.
     */
    public String toString() {
      return type;
    }
  }

  public User() {
    this.uid = 0;
    this.resume_preference = ResumePreferences.NEVER;
  }

  public String getCabsSession() {
    return cabsSession;
  }

  public boolean getCan_create_kapsule() {
    return can_create_kapsule == 1;
  }

  public String getDisplayname() {
    return displayname;
  }

  public String getDomain() {
    return domain;
  }

  public String getEmail() {
    return email;
  }

  public String getError() {
    return error;
  }

  public String getOldDomain() {
    return oldDomain;
  }

  public String getOldEmail() {
    return oldEmail;
  }

  public ResumePreferences getResumePreference() {
    return resume_preference;
  }

  public int getRole_id() {
    return role_id;
  }

  public String getTimezone_name() {
    return timezone_name;
  }

  public int getUserId() {
    return uid;
  }

  public String getUser_role() {
    return user_role;
  }

  public String getUsername() {
    return username;
  }

  public boolean isGdpr_consent() {
    return gdpr_consent;
  }

  public void setCabsSession(String cabsSession) {
    this.cabsSession = cabsSession;
  }

  public void setCan_create_kapsule(boolean can_create_kapsule) {
    this.can_create_kapsule = can_create_kapsule ? 1 : 0;
  }

  public void setDisplayname(String displayname) {
    this.displayname = displayname;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setGdpr_consent(boolean gdpr_consent) {
    this.gdpr_consent = gdpr_consent;
  }

  public void setOldDomain(String oldDomain) {
    this.oldDomain = oldDomain;
  }

  public void setOldEmail(String oldEmail) {
    this.oldEmail = oldEmail;
  }

  public void setResumePreference(ResumePreferences resumePreference) {
    resume_preference = resumePreference;
  }

  public void setRole_id(int role_id) {
    this.role_id = role_id;
  }

  public void setTimezone_name(String timezone_name) {
    this.timezone_name = timezone_name;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setUser_role(String user_role) {
    this.user_role = user_role;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String toString() {
    return "User name: " + displayname;
  }

  //Parcelable
  @Override
  public int describeContents() {
    // 0 declares that the parcelled content holds no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(uid);
    parcel.writeString(displayname);
    parcel.writeString(email);
    parcel.writeLong(can_create_kapsule);
    parcel.writeString(username);
    // The preference travels as its text form; the reader maps a null string to NEVER and
    // otherwise calls valueOf on it.
    parcel.writeString(resume_preference.toString());
    parcel.writeString(domain);
    parcel.writeString(oldDomain);
    parcel.writeString(oldEmail);
    parcel.writeString(cabsSession);
    parcel.writeString(error);
    // The boolean is written as 1 or 0, and the reader treats any nonzero int as true.
    parcel.writeInt(gdpr_consent ? 1 : 0);
    parcel.writeString(timezone_name);
    parcel.writeString(user_role);
    parcel.writeInt(role_id);
  }

  public User(JSONObject jsonObject) {
    // Delegating to the no-argument constructor first gives uid 0 and NEVER as defaults for any
    // keys the JSON lacks.
    this();
    try {
      if (jsonObject.has("uid")) {
        this.uid = jsonObject.getInt("uid");
      }
      if (jsonObject.has("displayname")) {
        this.displayname = jsonObject.getString("displayname");
      }
      if (jsonObject.has("email")) {
        this.email = jsonObject.getString("email");
      }
      if (jsonObject.has("can_create_kapsule")) {
        this.can_create_kapsule = jsonObject.getLong("can_create_kapsule");
      }
      if (jsonObject.has("username")) {
        this.username = jsonObject.getString("username");
      }
      if (jsonObject.has("domain")) {
        this.domain = jsonObject.getString("domain");
      }
      if (jsonObject.has("error")) {
        this.error = jsonObject.getString("error");
      }
      if (jsonObject.has("gdpr_consent")) {
        this.gdpr_consent = jsonObject.getBoolean("gdpr_consent");
      }
      // The JSON key is "role" while the field is user_role.
      if (jsonObject.has("role")) {
        this.user_role = jsonObject.getString("role");
      }
      if (jsonObject.has("timezone_name")) {
        this.timezone_name = jsonObject.getString("timezone_name");
      }
      if (jsonObject.has("role_id")) {
        this.role_id = jsonObject.getInt("role_id");
      }
      if (jsonObject.has("resume_preference")) {
        String strPreference = jsonObject.getString("resume_preference");
        // The text null in any letter case maps to NEVER; any other text must match a constant
        // name exactly, so for example "always" makes valueOf throw IllegalArgumentException,
        // which is rethrown and aborts construction.
        if (strPreference == null || strPreference.equalsIgnoreCase("null")) {
          this.resume_preference = ResumePreferences.NEVER;
        } else {
          this.resume_preference = ResumePreferences.valueOf(strPreference);
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public User(Parcel in) {
    uid = in.readInt();
    displayname = in.readString();
    email = in.readString();
    can_create_kapsule = in.readLong();
    username = in.readString();

    String strResumePrefernece = in.readString();
    resume_preference = strResumePrefernece == null ? ResumePreferences.NEVER
        : ResumePreferences.valueOf(strResumePrefernece);
    domain = in.readString();
    oldDomain = in.readString();
    oldEmail = in.readString();
    cabsSession = in.readString();
    error = in.readString();
    gdpr_consent = in.readInt() != 0;
    timezone_name = in.readString();
    user_role = in.readString();
    role_id = in.readInt();
  }

  /**
   * Android's Parcelable contract needs this public static field to recreate User objects, and
   * arrays of them, from a parcel.
   */
  public static final Creator<User> CREATOR = new Creator<User>() {
    @Override
    public User createFromParcel(Parcel in) {
      return new User(in);
    }

    @Override
    public User[] newArray(int size) {
      return new User[size];
    }
  };

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
