/*
 * Builds a bookmark artifact from a JSON object. The superclass reads the object first, then each
 * bookmark key that is present is copied into a field, and missing keys leave null or zero. Values
 * are then read through getters and changed either with void setters or with with* methods, which
 * change the same instance and return it for chaining. toString adds nothing from this class.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class KapsuleBookmark extends KapsuleArtifact {

  //  @formatter:off;

  private float x;
  private float y;
  private String url;
  private String kapsule_url;
  private String thumbnail_path;
  private String time_last_update;
  /**
   * Stays 0 when "abs_duration" is absent, so a stored zero can't be told apart from a missing
   * key.
   */
  private long abs_duration;
  private String thumbnail_url;
  /**
   * Filled from the "id" key, not from a key named after the field.
   */
  private String bookmarkId;

  public long getAbs_duration() {
    return abs_duration;
  }

  public String getKapsule_url() {
    return kapsule_url;
  }

  public String getThumbnail_Url() {
    return thumbnail_url;
  }

  public String getThumbnail_path() {
    return thumbnail_path;
  }

  public String getTime_last_update() {
    return time_last_update;
  }

  public String getUrl() {
    return url;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public void setAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
  }

  public void setKapsule_url(String kapsule_url) {
    this.kapsule_url = kapsule_url;
  }

  public void setThumbnail_Url(String thumbnail_url) {
    this.thumbnail_url = thumbnail_url;
  }

  public void setThumbnail_path(String thumbnail_path) {
    this.thumbnail_path = thumbnail_path;
  }

  public void setTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  //  @formatter:off
  private static final String X = "x";
  private static final String Y = "y";
  private static final String URL = "url";
  private static final String KAPSULE_URL = "kapsule_url";
  private static final String THUMBNAIL_PATH = "thumbnail_path";
  private static final String TIME_LAST_UPDATE = "time_last_update";
  private static final String ABS_DURATION = "abs_duration";
  private static final String THUMBNAIL_URL = "thumbnail_url";
  private static final String ID = "id";

  //  @formatter:on

  @SneakyThrows
  public KapsuleBookmark(JSONObject jsonObject) {
    // Java requires super(jsonObject) to run first, and the checks below only fill fields this
    // class declares. A present key whose value can't be converted makes the getter throw
    // JSONException, which @SneakyThrows rethrows without a throws clause.
    super(jsonObject);

    // x and y are read as doubles and narrowed to float, so a value such as 0.1234567891 keeps
    // only about seven significant digits.
    if (jsonObject.has(X)) {
      this.x = (float) jsonObject.getDouble(X);
    }
    if (jsonObject.has(Y)) {
      this.y = (float) jsonObject.getDouble(Y);
    }
    if (jsonObject.has(URL)) {
      this.url = jsonObject.getString(URL);
    }
    if (jsonObject.has(KAPSULE_URL)) {
      this.kapsule_url = jsonObject.getString(KAPSULE_URL);
    }
    if (jsonObject.has(THUMBNAIL_PATH)) {
      this.thumbnail_path = jsonObject.getString(THUMBNAIL_PATH);
    }
    if (jsonObject.has(TIME_LAST_UPDATE)) {
      this.time_last_update = jsonObject.getString(TIME_LAST_UPDATE);
    }
    if (jsonObject.has(ABS_DURATION)) {
      this.abs_duration = jsonObject.getLong(ABS_DURATION);
    }
    if(jsonObject.has(THUMBNAIL_URL)){
      this.thumbnail_url = jsonObject.getString(THUMBNAIL_URL);
    }
    if (jsonObject.has(ID)){
      this.bookmarkId = jsonObject.getString(ID);
    }
  }

  public String getBookmarkId() {
    return bookmarkId;
  }

  public void setBookmarkId(String bookmarkId) {
    this.bookmarkId = bookmarkId;
  }

  /**
   * Sets the field on this object rather than on a copy, so a chained call changes every reference
   * to the same bookmark. thumbnail_url and bookmarkId have no with* form and need their plain
   * setters.
   */
  public KapsuleBookmark withAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
    return this;
  }

  public KapsuleBookmark withKapsule_url(String kapsule_url) {
    this.kapsule_url = kapsule_url;
    return this;
  }

  public KapsuleBookmark withThumbnail_path(String thumbnail_path) {
    this.thumbnail_path = thumbnail_path;
    return this;
  }

  public KapsuleBookmark withTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
    return this;
  }

  public KapsuleBookmark withUrl(String url) {
    this.url = url;
    return this;
  }

  public KapsuleBookmark withX(float x) {
    this.x = x;
    return this;
  }

  public KapsuleBookmark withY(float y) {
    this.y = y;
    return this;
  }

  @Override
  public String toString() {
    // The output comes wholly from KapsuleArtifact.toString; none of the bookmark fields declared
    // here are appended.
    return super.toString();
  }
}
