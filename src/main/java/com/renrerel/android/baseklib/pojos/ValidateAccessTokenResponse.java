/*
 * Reads the boolean "valid" flag from a JSON response into a mutable holder with a readable
 * toString.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class ValidateAccessTokenResponse {

  private boolean valid;

  public ValidateAccessTokenResponse(JSONObject jsonObject) {
    try {
      // Without the key, valid stays false, so a response lacking it reads the same as one with
      // valid set to false.
      if (jsonObject.has("valid")) {
        this.valid = jsonObject.getBoolean("valid");
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  @Override
  public String toString() {
    return "ValidateAccessTokenResponse valid: " + valid;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
