/*
 * Wraps a JSON object with four optional string entries and exposes them through getters. The
 * constructor copies each key only when it is present, so an absent key leaves timeline and
 * metainfo null but imageindex and asindex as empty strings.
 */
package com.renrerel.android.kapsule.view.pojos;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class KapsuleInfoObject {

  private String timeline;
  private String imageindex;
  private String metainfo;
  private String asindex;

  //  @formatter:off

  public static final String TIMELINE = "timeline";
  public static final String IMAGEINDEX = "imageindex";
  public static final String METAINFO = "metainfo";
  public static final String ASINDEX = "asindex";

  //  @formatter:on

  @SneakyThrows
  public KapsuleInfoObject(JSONObject object) {
    // These defaults are set first so the has() checks below can overwrite them. A present key
    // whose value getString can't convert throws JSONException, which @SneakyThrows passes on
    // unchecked.
    imageindex = "";
    asindex = "";

    if (object.has(TIMELINE))
      this.timeline = object.getString(TIMELINE);

    if (object.has(METAINFO))
      this.metainfo = object.getString(METAINFO);

    if (object.has(IMAGEINDEX))
      this.imageindex = object.getString(IMAGEINDEX);

    if (object.has(ASINDEX))
      this.asindex = object.getString(ASINDEX);
  }

  public String getASIndex(){
    return asindex;
  }

  public String getImageindex() {
    return imageindex;
  }

  public String getMetainfo() {
    return metainfo;
  }

  public String getTimeline() {
    return timeline;
  }

  @Override
  public String toString() {
    return "KapsuleInfoObject Timeline: " + timeline + " ImageIndex: " + imageindex + " MetaInfo: "
            + metainfo + " ASIndex: " + asindex;
  }
}
