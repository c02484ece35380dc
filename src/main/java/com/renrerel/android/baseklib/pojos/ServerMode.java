/*
 * Holds the system and domain strings read from a JSON object, with plain setters and chaining
 * with-methods that change this same instance and return it. Absent keys leave the fields null,
 * which toString prints as null.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class ServerMode {

  private String system;
  private String domain;

  public ServerMode(JSONObject jsonObject) {
    try {
      if (jsonObject.has("system")) {
        this.system = jsonObject.getString("system");
      }
      if (jsonObject.has("domain")) {
        this.domain = jsonObject.getString("domain");
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getDomain() {
    return domain;
  }

  public String getSystem() {
    return system;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setSystem(String system) {
    this.system = system;
  }

  @Override
  public String toString() {
    return "ServerMode System: " + system + " Domain: " + domain;
  }

  /**
   * Returns this rather than a copy, so chained calls and any other holder of the reference see
   * the change.
   */
  public ServerMode withDomain(String domain) {
    this.domain = domain;
    return this;
  }

  public ServerMode withSystem(String system) {
    this.system = system;
    return this;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
