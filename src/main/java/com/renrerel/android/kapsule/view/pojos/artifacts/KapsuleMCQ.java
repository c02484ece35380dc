/*
 * Models a multiple-choice question artifact parsed from JSON. After the superclass reads the
 * object, the constructor copies the question details, four choice strings, the answer, flags,
 * timing values and an AppearAt position when their keys are present. Several fields (abs_offset,
 * anon_displayname, thumbnail_path, domain, x, y, username, userid) are never read by the
 * constructor and get values only through setters. Getters, void setters and with* methods that
 * change the same instance make up the rest, and toString adds nothing from this class.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class KapsuleMCQ extends KapsuleArtifact {

  private long abs_offset;
  /**
   * Read with getLong. A missing key leaves 0, the same value as an explicit 0.
   */
  private long answer;
  /**
   * Declared as Object, so callers must cast it or check its type; only setAnon_displayname
   * assigns it.
   */
  private Object anon_displayname;
  private String ch2;
  private String ch1;
  private String ch4;
  private String ch3;
  private boolean compulsory_flag;
  private long abs_duration;
  private Object thumbnail_path;
  private String time_last_update;
  private long adid;
  private boolean show_answer_flag;
  /**
   * Null unless the JSON holds "appears_at" or a setter assigns it.
   */
  private AppearAt appears_at;
  private String domain;
  private String details;
  /**
   * Filled from the "qid" key and exposed as getQuizId, setQuizId and withQuizId rather than under
   * the field's own name.
   */
  private long qid;
  private long x;
  private long y;
  private String username;
  private long userid;

  //  @formatter:off;
  private static final String ANSWER = "answer";
  private static final String SHOW_ANSWER_FLAG = "show_answer_flag";
  private static final String CH2 = "ch2";
  private static final String CH1 = "ch1";
  private static final String CH4 = "ch4";
  private static final String CH3 = "ch3";
  private static final String COMPULSORY_FLAG = "compulsory_flag";
  private static final String ABS_DURATION = "abs_duration";
  private static final String TIME_LAST_UPDATE = "time_last_update";
  private static final String ADID = "adid";
  private static final String APPEARS_AT = "appears_at";
  private static final String DETAILS = "details";
  private static final String QID = "qid";

  public long getX() {
    return x;
  }

  public long getY() {
    return y;
  }

  public String getUsername() {
    return username;
  }

  public long getUserid() {
    return userid;
  }

  public void setX(long x) {
    this.x = x;
  }

  public void setY(long y) {
    this.y = y;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setUserid(long userid) {
    this.userid = userid;
  }

  /**
   * Each constant's type string equals its name, so toString returns "START", "END" or "RANDOM",
   * just as Enum.name() would.
   */
  public enum AppearAt {
    START("START"),
    END("END"),
    RANDOM("RANDOM");
    private final String type;

    AppearAt(String type) {
      this.type = type;
    }

    /**
     * Returns false for null; otherwise it compares exactly with the constant's string, so
     * equalsType("START") is true for START but equalsType("start") is false.
     */
    public boolean equalsType(String otherName) {
      return (otherName == null) ? false : type.equals(otherName);
    }

    public String toString() {
      return this.type;
    }
  }

  public long getAbs_duration() {
    return abs_duration;
  }

  public long getAbs_offset() {
    return abs_offset;
  }

  public long getAdid() {
    return adid;
  }

  public Object getAnon_displayname() {
    return anon_displayname;
  }

  public long getAnswer() {
    return answer;
  }

  public AppearAt getAppearsAt() {
    return appears_at;
  }

  public String getCh1() {
    return ch1;
  }

  public String getCh2() {
    return ch2;
  }

  public String getCh3() {
    return ch3;
  }

  public String getCh4() {
    return ch4;
  }

  public String getDetails() {
    return details;
  }

  public String getDomain() {
    return domain;
  }

  public long getQuizId() {
    return qid;
  }

  public Object getThumbnail_path() {
    return thumbnail_path;
  }

  public String getTime_last_update() {
    return time_last_update;
  }

  public boolean isCompulsory_flag() {
    return compulsory_flag;
  }

  public boolean isShow_answer_flag() {
    return show_answer_flag;
  }

  public void setAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
  }

  public void setAbs_offset(long abs_offset) {
    this.abs_offset = abs_offset;
  }

  public void setAdid(long adid) {
    this.adid = adid;
  }

  public void setAnon_displayname(Object anon_displayname) {
    this.anon_displayname = anon_displayname;
  }

  public void setAnswer(long answer) {
    this.answer = answer;
  }

  public void setAppearsAt(AppearAt appears) {
    this.appears_at = appears;
  }

  public void setCh1(String ch1) {
    this.ch1 = ch1;
  }

  public void setCh2(String ch2) {
    this.ch2 = ch2;
  }

  public void setCh3(String ch3) {
    this.ch3 = ch3;
  }

  public void setCh4(String ch4) {
    this.ch4 = ch4;
  }

  public void setCompulsory_flag(boolean compulsory_flag) {
    this.compulsory_flag = compulsory_flag;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setQuizId(long qid) {
    this.qid = qid;
  }

  public void setShow_answer_flag(boolean show_answer_flag) {
    this.show_answer_flag = show_answer_flag;
  }

  public void setThumbnail_path(Object thumbnail_path) {
    this.thumbnail_path = thumbnail_path;
  }

  public void setTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
  }

  @SneakyThrows
  public KapsuleMCQ(JSONObject jsonObject){
    // Absent keys leave numbers at 0, booleans false and strings null. A present value that can't
    // be converted throws JSONException, which @SneakyThrows passes on unchecked.
    super(jsonObject);

    if(jsonObject.has(ANSWER)){
      this.answer = jsonObject.getLong(ANSWER);
    }
    if(jsonObject.has(SHOW_ANSWER_FLAG)){
      this.show_answer_flag = jsonObject.getBoolean(SHOW_ANSWER_FLAG);
    }
    if(jsonObject.has(CH2)){
      this.ch2 = jsonObject.getString(CH2);
    }
    if(jsonObject.has(CH1)){
      this.ch1 = jsonObject.getString(CH1);
    }
    if(jsonObject.has(CH4)){
      this.ch4 = jsonObject.getString(CH4);
    }
    if(jsonObject.has(CH3)){
      this.ch3 = jsonObject.getString(CH3);
    }
    if(jsonObject.has(COMPULSORY_FLAG)){
      this.compulsory_flag = jsonObject.getBoolean(COMPULSORY_FLAG);
    }
    if(jsonObject.has(ABS_DURATION)){
      this.abs_duration = jsonObject.getLong(ABS_DURATION);
    }
    if(jsonObject.has(TIME_LAST_UPDATE)){
      this.time_last_update = jsonObject.getString(TIME_LAST_UPDATE);
    }
    if(jsonObject.has(ADID)){
      this.adid = jsonObject.getLong(ADID);
    }
    if(jsonObject.has(APPEARS_AT)){
      // AppearAt.valueOf matches constant names exactly and is case-sensitive. So "RANDOM" maps to
      // RANDOM, while "random" or an unknown word throws IllegalArgumentException and stops the
      // whole construction.
      this.appears_at = AppearAt.valueOf(jsonObject.getString(APPEARS_AT));
    }
    if(jsonObject.has(DETAILS)){
      this.details = jsonObject.getString(DETAILS);
    }
    if(jsonObject.has(QID)){
      this.qid = jsonObject.getLong(QID);
    }
  }

  /**
   * Each with* method changes this object and returns it for chaining. There is no with* form for
   * abs_offset, anon_displayname, thumbnail_path, domain, x, y, username or userid.
   */
  public KapsuleMCQ withAbs_duration(long abs_duration) {
    this.abs_duration = abs_duration;
    return this;
  }

  public KapsuleMCQ withAdid(long adid) {
    this.adid = adid;
    return this;
  }

  public KapsuleMCQ withAnswer(long answer) {
    this.answer = answer;
    return this;
  }

  public KapsuleMCQ withAppearsAt(AppearAt appears_at) {
    this.appears_at = appears_at;
    return this;
  }

  public KapsuleMCQ withCh1(String ch1) {
    this.ch1 = ch1;
    return this;
  }

  public KapsuleMCQ withCh2(String ch2) {
    this.ch2 = ch2;
    return this;
  }

  public KapsuleMCQ withCh3(String ch3) {
    this.ch3 = ch3;
    return this;
  }

  public KapsuleMCQ withCh4(String ch4) {
    this.ch4 = ch4;
    return this;
  }

  public KapsuleMCQ withCompulsory_flag(boolean compulsory_flag) {
    this.compulsory_flag = compulsory_flag;
    return this;
  }

  public KapsuleMCQ withDetails(String details) {
    this.details = details;
    return this;
  }

  public KapsuleMCQ withQuizId(long qid) {
    this.qid = qid;
    return this;
  }

  public KapsuleMCQ withShow_answer_flag(boolean show_answer_flag) {
    this.show_answer_flag = show_answer_flag;
    return this;
  }

  public KapsuleMCQ withTime_last_update(String time_last_update) {
    this.time_last_update = time_last_update;
    return this;
  }

  @Override
  public String toString() {
    // The output comes entirely from KapsuleArtifact; none of the question's own fields are
    // appended.
    return super.toString();
  }
}
