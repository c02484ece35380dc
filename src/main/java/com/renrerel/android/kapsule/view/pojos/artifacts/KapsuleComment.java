/*
 * Parses a comment artifact from JSON, including its mention list and, when the comment reports
 * replies, a nested KapsuleReplyCommentsList built from the "replies" object. After the superclass
 * reads the object, each known key that is present is copied into a field, and absent keys leave
 * null, zero or false. The comment is then used through getters, setters and with* methods that
 * change the instance in place. The expand flag is never read from JSON and changes only through
 * setExapand.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import com.renrerel.android.baseklib.pojos.CommentMentions;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class KapsuleComment extends KapsuleArtifact {

  //  @formatter:off
  private long reply_count;
  private boolean pinned;
  private String parent;
  private String anon_displayname;
  private String thumbnail_path;
  private String time_last_update;
  private long abs_duration;
  private String commentId;
  /**
   * Null when the JSON has no "mentions" key, but an empty list when that key holds an empty
   * array.
   */
  private ArrayList<CommentMentions> commentMentions;
  private KapsuleReplyCommentsList kapsuleReplyCommentsList;
  private boolean isExapand = false;

  public boolean isExapand() {
    return isExapand;
  }

  public void setExapand(boolean exapand) {
    isExapand = exapand;
  }

  public KapsuleReplyCommentsList getKapsuleReplyCommentsList() {
    return kapsuleReplyCommentsList;
  }

  public void setKapsuleReplyCommentsList(KapsuleReplyCommentsList kapsuleReplyCommentsList) {
    this.kapsuleReplyCommentsList = kapsuleReplyCommentsList;
  }

  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public long getAbs_duration() {
    return abs_duration;
  }

  public String getAnon_displayname() {
    return anon_displayname;
  }

  public String getCommentId() {
    return commentId;
  }

  public ArrayList<CommentMentions> getCommentMentions() {
    return commentMentions;
  }

  public long getReply_count() {
    return reply_count;
  }

  public String getThumbnail_path() {
    return thumbnail_path;
  }

  public String getTime_last_update() {
    return time_last_update;
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
  }

  public void setAnon_displayname(String anon_displayname) {
    this.anon_displayname = anon_displayname;
  }

  public void setCommentMentions(ArrayList<CommentMentions> commentMentions) {
    this.commentMentions = commentMentions;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public void setReply_count(long reply_count) {
    this.reply_count = reply_count;
  }

  public void setThumbnail_path(String thumbnail_path) {
    this.thumbnail_path = thumbnail_path;
  }

  public void setTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
  }

  //  @formatter:on
  private static final String REPLY_COUNT = "reply_count";
  private static final String PINNED = "pinned";
  private static final String ANON_DISPLAYNAME = "anon_displayname";
  private static final String THUMBNAIL_PATH = "thumbnail_path";
  private static final String TIME_LAST_UPDATE = "time_last_update";
  private static final String ABS_DURATION = "abs_duration";
  private static final String ID = "id";
  private static final String MENTIONS = "mentions";
  private static final String REPLIES = "replies";
  private static final String PARENT = "parent";

  @SneakyThrows
  public KapsuleComment(JSONObject jsonObject) {
    // A present key whose value can't be converted makes the getter throw JSONException, which
    // @SneakyThrows rethrows unchecked.
    super(jsonObject);

    if (jsonObject.has(PARENT)) {
      parent = jsonObject.getString(PARENT);
    }
    if (jsonObject.has(ANON_DISPLAYNAME)) {
      this.anon_displayname = jsonObject.getString(ANON_DISPLAYNAME);
    }
    if (jsonObject.has(THUMBNAIL_PATH)) {
      this.thumbnail_path = jsonObject.getString(THUMBNAIL_PATH);
    }
    if (jsonObject.has(TIME_LAST_UPDATE)) {
      this.time_last_update = jsonObject.getString(TIME_LAST_UPDATE);
    }
    if (jsonObject.has(ABS_DURATION)) {
      this.abs_duration = jsonObject.getLong(ABS_DURATION);
    }
    // commentId is taken from the "id" key.
    if (jsonObject.has(ID)) {
      this.commentId = jsonObject.getString(ID);
    }
    // reply_count must be read before the replies check below, because that check depends on it.
    if (jsonObject.has(REPLY_COUNT)) {
      this.reply_count = jsonObject.getLong(REPLY_COUNT);
    }
    if (jsonObject.has(PINNED)) {
      this.pinned = jsonObject.getBoolean(PINNED);
    }
    if (jsonObject.has(MENTIONS)) {
      commentMentions = new ArrayList<>();
      JSONArray mentionsjsonArray = jsonObject.getJSONArray(MENTIONS);

      // Each element must be a JSON object. Otherwise getJSONObject throws and the whole comment
      // fails to build.
      for (int i = 0; i < mentionsjsonArray.length(); i++) {
        commentMentions.add(new CommentMentions(mentionsjsonArray.getJSONObject(i)));
      }
    }

    // Replies are parsed only when reply_count is positive and "replies" exists. For example,
    // {"reply_count":0,"replies":{...}} leaves kapsuleReplyCommentsList null, and so does a
    // missing reply_count, so callers must handle null.
    if (reply_count > 0){

      if(jsonObject.has(REPLIES)){

        kapsuleReplyCommentsList = new KapsuleReplyCommentsList(
                jsonObject.getJSONObject(REPLIES));
      }
    }
  }

  /**
   * Like the other with* methods here, it sets the field on this same object and returns it for
   * chaining.
   */
  public KapsuleComment withAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
    return this;
  }

  public KapsuleComment withAnon_displayname(String anon_displayname) {
    this.anon_displayname = anon_displayname;
    return this;
  }

  public KapsuleComment withThumbnail_path(String thumbnail_path) {
    this.thumbnail_path = thumbnail_path;
    return this;
  }

  public KapsuleComment withTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
    return this;
  }

  @Override
  public String toString() {
    // The output comes wholly from the superclass; none of the comment's own fields, replies or
    // mentions are appended.
    return super.toString();
  }
}
