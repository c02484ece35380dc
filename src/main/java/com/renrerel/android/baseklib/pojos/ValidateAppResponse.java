/*
 * Parses a response JSON object into flags, a message, nested domain preferences and server mode,
 * and a free-form map of extra properties. The nested objects are built by the DomainPreferences
 * and ServerMode JSON constructors, so their exceptions escape this constructor unchanged. Missing
 * keys leave the booleans false and the other fields null; the extra-property map is never filled
 * from JSON and starts empty.
 */
package com.renrerel.android.baseklib.pojos;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateAppResponse {

  private boolean valid;
  private boolean force;
  private String msg;
  private boolean app_allowed;
  /**
   * getAdditionalProperties returns this map itself, not a copy, so callers' changes and later
   * setAdditionalProperty calls act on the same map; a repeated name replaces the earlier value.
   */
  private Map<String, Object> additionalProperties = new HashMap<>();
  private DomainPreferences domain_preferences;
  private ServerMode server_mode;

  public ValidateAppResponse(JSONObject jsonObject) {
    try {
      if (jsonObject.has("app_allowed")) {
        this.app_allowed = jsonObject.getBoolean("app_allowed");
      }
      if (jsonObject.has("force")) {
        this.force = jsonObject.getBoolean("force");
      }
      if (jsonObject.has("valid")) {
        this.valid = jsonObject.getBoolean("valid");
      }
      if (jsonObject.has("msg")) {
        this.msg = jsonObject.getString("msg");
      }

      if(jsonObject.has("domain_preferences")) {
        this.domain_preferences = new DomainPreferences(jsonObject.getJSONObject("domain_preferences"));
      }

      // The key is server_mode, while the accessors are named getServerMode and setServerMode.
      if(jsonObject.has("server_mode")) {
        this.server_mode = new ServerMode(jsonObject.getJSONObject("server_mode"));
      }

    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  public DomainPreferences getDomain_preferences() {
    return domain_preferences;
  }

  public String getMsg() {
    return msg;
  }

  public ServerMode getServerMode() {
    return server_mode;
  }

  public boolean isAppAllowed() {
    return app_allowed;
  }

  public boolean isForce() {
    return force;
  }

  public boolean isValid() {
    return valid;
  }

  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  public void setAppAllowed(boolean appAllowed) {
    this.app_allowed = appAllowed;
  }

  public void setDomain_preferences(DomainPreferences domain_preferences) {
    this.domain_preferences = domain_preferences;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setServerMode(ServerMode server_mode) {
    this.server_mode = server_mode;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  @Override
  public String toString() {
    // Concatenation calls toString on the nested objects and prints null for any that are absent.
    return "ValidateAppResponse AppAllowed : " + app_allowed + " Valid: " + valid + ", Force: " + force + ", Msg: " + msg + ", Domain Preferences: "
        + domain_preferences
        + " , Server Mode: " + server_mode;
  }

  /**
   * The with-methods change this instance and return it so that setters can be chained.
   */
  public ValidateAppResponse withForce(boolean force) {
    this.force = force;
    return this;
  }

  public ValidateAppResponse withMsg(String msg) {
    this.msg = msg;
    return this;
  }

  public ValidateAppResponse withValid(boolean valid) {
    this.valid = valid;
    return this;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
