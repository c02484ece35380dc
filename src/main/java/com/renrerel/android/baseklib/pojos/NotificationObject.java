/*
 * Holds one notification, either parsed from a JSON object or filled field by field through the
 * no-argument constructor and the setters. Parsing copies only the keys that are present, maps
 * api_url to apiUrl and leaves the rest null.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class NotificationObject {

  private String type;
  private String apiUrl;
  private String title;
  private String description;
  private String channel_name;
  private String channel_id;
  /**
   * Never read from JSON: it stays 0 unless setNID is called.
   */
  private int NID;

  /**
   * Leaves every field null and NID at 0, so the caller fills them with the setters.
   */
  public NotificationObject() {
  }

  public NotificationObject(JSONObject jsonObject) {
    try {
      if (jsonObject.has("type")) {
        this.type = jsonObject.getString("type");
      }
      if (jsonObject.has("api_url")) {
        this.apiUrl = jsonObject.getString("api_url");
      }
      if (jsonObject.has("title")) {
        this.title = jsonObject.getString("title");
      }
      if (jsonObject.has("description")) {
        this.description = jsonObject.getString("description");
      }
      if (jsonObject.has("channel_name")) {
        this.channel_name = jsonObject.getString("channel_name");
      }
      if (jsonObject.has("channel_id")) {
        this.channel_id = jsonObject.getString("channel_id");
      }
    } catch (Throwable e) {
      // Rethrows a JSONException from getString as itself, undeclared; the returned value is never
      // used, and the throw only ends the path for the compiler.
      throw sneakyThrow(e);
    }
  }

  public String getApiUrl() {
    return apiUrl;
  }

  public String getChannel_id() {
    return channel_id;
  }

  public String getChannel_name() {
    return channel_name;
  }

  public String getDescription() {
    return description;
  }

  public int getNID() {
    return NID;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public void setApiUrl(String apiUrl) {
    this.apiUrl = apiUrl;
  }

  public void setChannel_id(String channel_id) {
    this.channel_id = channel_id;
  }

  public void setChannel_name(String channel_name) {
    this.channel_name = channel_name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setNID(int NID) {
    this.NID = NID;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    // Includes only type, title and apiUrl; the description, channel fields and NID are left out
    // of the text.
    return "NotificationObject type: " + type + " title: " + title + " apiUrl: " + apiUrl;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
