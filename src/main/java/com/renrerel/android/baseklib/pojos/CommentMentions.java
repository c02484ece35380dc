package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

/**
 * One mention of a comment, read from JSON; a key missing from the JSON leaves its field null.
 */
public class CommentMentions {

  private String type;
  private String params;
  private String value;

  public CommentMentions(JSONObject jsonObject) {
    try {
      if (jsonObject.has("type")) {
        this.type = jsonObject.getString("type");
      }
      // params arrives as an object; callers parse it again from its text
      if (jsonObject.has("params")) {
        this.params = jsonObject.getString("params");
      }
      if (jsonObject.has("value")) {
        this.value = jsonObject.getString("value");
      }
    } catch (Throwable e) {
      // A JSONException reaches the caller unchecked, though the constructor declares none.
      throw sneakyThrow(e);
    }
  }

  public String getParams() {
    return params;
  }

  public String getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the exception is thrown as it is; the return type only lets callers
    // write "throw".
    throw (T) thrown;
  }

}
