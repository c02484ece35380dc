/*
 * Maps a playlist JSON object onto a Serializable content item, first passing the same JSON to the
 * KPointContent constructor and then reading its own optional keys. Some values accept two
 * alternative keys, and the key read later overwrites the earlier one when both are present. The
 * inherited type is set to PLAYLIST only after every key has been read.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;

import org.json.JSONObject;

public class Playlist extends KPointContent implements Serializable {

  /**
   * Integer rather than int, so getId() returns null when the JSON had no "id", whereas the int
   * and long fields fall back to 0.
   */
  private Integer id;
  private String timeCreation;
  private String ownerDisplayname;
  private String description;
  private String displayname;
  private String thumbnailUrl;
  private String kapsulesUrl;
  private String apiUrl;
  private int kapsule_count;
  private String owner_domain;
  private String owner_name;
  private long duration;
  private String api_prefix;

  public Playlist() {
  }

  public Playlist(JSONObject jsonObj) {
    super(jsonObj);
    try {

      if (jsonObj.has("id")) {
        this.id = jsonObj.getInt("id");
      }
      // If both keys are present, time_creation is read second and wins over time_created.
      if (jsonObj.has("time_created")) {
        this.timeCreation = jsonObj.getString("time_created");
      }
      if (jsonObj.has("time_creation")) {
        this.timeCreation = jsonObj.getString("time_creation");
      }
      if (jsonObj.has("owner_displayname")) {
        this.ownerDisplayname = jsonObj.getString("owner_displayname");
      }
      if (jsonObj.has("description")) {
        String strDescription = jsonObj.getString("description");
        // A null value or the text null in any letter case is stored as an empty string; an absent
        // "description" key still leaves the field null.
        this.description = (strDescription == null || strDescription.equalsIgnoreCase("null")) ? "" : strDescription;
      }

      if (jsonObj.has("displayname")) {
        this.displayname= jsonObj.getString("displayname");
      }
      if (jsonObj.has("images")) {
        // Reads the thumb URL from the nested images object; an images value that is not an
        // object, or one lacking thumb, makes the getter throw and aborts the whole constructor.
        this.thumbnailUrl = jsonObj.getJSONObject("images").getString("thumb");
      }
      if (jsonObj.has("video_suffix")) {
        // The suffix keys are stored under URL-named fields: video_suffix goes to kapsulesUrl and
        // api_suffix goes to apiUrl.
        this.kapsulesUrl = jsonObj.getString("video_suffix");
      }
      if (jsonObj.has("api_suffix")) {
        this.apiUrl= jsonObj.getString("api_suffix");
      }
      if (jsonObj.has("video_count")) {
        this.kapsule_count = jsonObj.getInt("video_count");
      }
      // kapsulecount is read after video_count and overrides it when both keys appear; with
      // neither, the count stays 0.
      if (jsonObj.has("kapsulecount")) {
        this.kapsule_count = jsonObj.getInt("kapsulecount");
      }
      if (jsonObj.has("owner_domain")) {
        this.owner_domain= jsonObj.getString("owner_domain");
      }
      if (jsonObj.has("owner_name")) {
        this.owner_name= jsonObj.getString("owner_name");
      }
      if (jsonObj.has("duration")) {
        this.duration = jsonObj.getLong("duration");
      }
      if (jsonObj.has("api_prefix")) {
        this.api_prefix = jsonObj.getString("api_prefix");
      }
      // Assigned only when all reads succeed, replacing any value the superclass constructor gave
      // type.
      type = KPointContentType.PLAYLIST;
    } catch (Throwable e) {
      // Rethrows the original exception unchanged, so a bad value for any key ends construction
      // with that exception.
      throw sneakyThrow(e);
    }
  }

  public String getApiUrl() {
    return apiUrl;
  }

  public String getApi_prefix() {
    return api_prefix;
  }

  public String getDescription() {
    return description;
  }

  public String getDisplayName() {
    return displayname;
  }

  public long getDuration() {
    return duration;
  }

  public Integer getId() {
    return id;
  }

  public int getKapsule_count() {
    return kapsule_count;
  }

  public String getKapsulesUrl() {
    return kapsulesUrl;
  }

  public String getOwnerDisplayname() {
    return ownerDisplayname;
  }

  public String getOwner_domain() {
    return owner_domain;
  }

  public String getOwner_name() {
    return owner_name;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getTimeCreation() {
    return timeCreation;
  }

  public void setApiUrl(String apiUrl) {
    this.apiUrl = apiUrl;
  }

  public void setApi_prefix(String api_prefix) {
    this.api_prefix = api_prefix;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDisplayName(String displayname) {
    this.displayname = displayname;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setKapsulesUrl(String kapsulesUrl) {
    this.kapsulesUrl = kapsulesUrl;
  }

  public void setOwnerDisplayname(String ownerDisplayname) {
    this.ownerDisplayname = ownerDisplayname;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setTimeCreation(String timeCreation) {
    this.timeCreation = timeCreation;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
