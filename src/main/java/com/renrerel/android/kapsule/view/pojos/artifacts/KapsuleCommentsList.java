/*
 * Holds one page of comments: a total count and a list of KapsuleComment objects. Each comment is
 * built from one element of the JSON "list" array and may in turn parse its own nested replies.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class KapsuleCommentsList {

  //  @formatter:off

  private long totalcount;
  /**
   * Initialised here so that the no-arg constructor, or JSON without "list", yields an empty list
   * rather than null. setList and withList can still replace it with null.
   */
  private List<KapsuleComment> list = new ArrayList<>();

  public KapsuleCommentsList() {
  }

  @SneakyThrows
  public KapsuleCommentsList(JSONObject jsonObject) {

    if (jsonObject.has("totalcount")) {
      // Read independently of the array, so it need not equal list.size(); for example, totalcount
      // can be 40 while the list holds 10 entries.
      this.totalcount = jsonObject.getLong("totalcount");
    }
    if (jsonObject.has("list")) {

      JSONArray jsonArray = jsonObject.getJSONArray("list");

      for (int i = 0; i < jsonArray.length(); i++) {
        list.add(new KapsuleComment(jsonArray.getJSONObject(i)));
      }
    }
  }

  public List<KapsuleComment> getList() {
    return list;
  }

  public void setList(List<KapsuleComment> list) {
    this.list = list;
  }

  public long getTotalcount() {
    return totalcount;
  }

  public void setTotalcount(long totalcount) {
    this.totalcount = totalcount;
  }

  @Override
  public String toString() {
    return "(Totalcount: " + this.totalcount + " CommentList: " + list + ")";
  }

  public KapsuleCommentsList withList(List<KapsuleComment> list) {
    this.list = list;
    return this;
  }

  public KapsuleCommentsList withTotalcount(long totalcount) {
    this.totalcount = totalcount;
    return this;
  }
}
