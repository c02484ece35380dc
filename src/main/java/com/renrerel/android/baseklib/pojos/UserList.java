/*
 * Reads one user entry from a JSON object: displayname, name and type are each copied only when
 * present and otherwise stay null.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class UserList {

  private String displayname;
  private String name;
  private String type;

  public UserList(JSONObject jsonObject) {
    try {
      if (jsonObject.has("displayname")) {
        this.displayname = jsonObject.getString("displayname");
      }
      if (jsonObject.has("name")) {
        this.name = jsonObject.getString("name");
      }
      if (jsonObject.has("type")) {
        this.type = jsonObject.getString("type");
      }
    } catch (Throwable e) {
      // Catches every Throwable and rethrows it unchanged, so a JSONException escapes the
      // constructor without being declared and runtime errors pass through as they were.
      throw sneakyThrow(e);
    }
  }

  public String getDisplayname() {
    return displayname;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
