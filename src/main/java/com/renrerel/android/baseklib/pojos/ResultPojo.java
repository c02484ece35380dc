/*
 * Wraps the boolean "result" field of a JSON response, with toString giving a short readable form.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class ResultPojo {

  private boolean result;

  public ResultPojo(JSONObject jsonObject) {
    try {
      // A missing key leaves result false, so an absent key and an explicit false look the same to
      // callers.
      if (jsonObject.has("result")) {
        this.result = jsonObject.getBoolean("result");
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public boolean isResult() {
    return result;
  }

  public void setResult(boolean result) {
    this.result = result;
  }

  @Override
  public String toString() {
    return "ResultPojo result: " + result;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
