/*
 * Represents a tag with a weightage, a count and a selection flag, built either from three values
 * or from a JSON object. The selection flag never comes from JSON and starts false in both
 * constructors; it changes only through setSelected.
 */
package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

public class Topics {
  private int weightage;
  private int count;
  private String tag;
  private boolean isSelected;

  public Topics(int weightage, int count, String tag) {
    this.weightage = weightage;
    this.count = count;
    this.tag = tag;
  }

  public int getCount() {
    return count;
  }

  public String getTag() {
    return tag;
  }

  public int getWeightage() {
    return weightage;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setWeightage(int weightage) {
    this.weightage = weightage;
  }


  public Topics(JSONObject jsonTopic) {
    try {
      // Missing keys leave weightage and count at 0 and tag null; any exception from a present key
      // is rethrown unchanged.
      if (jsonTopic.has("weightage")) {
        this.weightage = jsonTopic.getInt("weightage");
      }
      if (jsonTopic.has("count")) {
        this.count = jsonTopic.getInt("count");
      }
      if (jsonTopic.has("tag")) {
        this.tag = jsonTopic.getString("tag");
      }
      isSelected = false;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions (e.g. JSONException) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
