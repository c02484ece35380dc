/*
 * Parses a question-and-answer artifact. After the superclass reads the JSON, the answer text, its
 * status string, an answer offset and the answerer's display name are copied when their keys are
 * present. These values are then reached through getters, setters or with* methods that change the
 * same instance.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class KapsuleQuestion extends KapsuleArtifact {

  //  @formatter:off

  private String answer;
  private String qstatus;
  /**
   * Stays 0 when "ans_rel_offset" is absent, the same value as an explicit 0.
   */
  private long ans_rel_offset;
  private String ans_displayname;

  public String getAns_displayname() {
    return ans_displayname;
  }

  public long getAns_rel_offset() {
    return ans_rel_offset;
  }

  public String getAnswer() {
    return answer;
  }

  public String getQstatus() {
    return qstatus;
  }

  public void setAns_displayname(String ans_displayname) {
    this.ans_displayname = ans_displayname;
  }

  public void setAns_rel_offset(long ans_rel_offset) {
    this.ans_rel_offset = ans_rel_offset;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public void setQstatus(String qstatus) {
    this.qstatus = qstatus;
  }

  //  @formatter:on

  private static final String ANSWER = "answer";
  private static final String QSTATUS = "qstatus";
  private static final String ANS_REL_OFFSET = "ans_rel_offset";
  private static final String ANS_DISPLAYNAME = "ans_displayname";

  @SneakyThrows
  public KapsuleQuestion(JSONObject jsonObject) {
    // A present key whose value can't be converted makes the getter throw JSONException, which
    // @SneakyThrows rethrows without a throws clause. Missing keys leave the strings null.
    super(jsonObject);

    if(jsonObject.has(ANSWER)){
      this.answer = jsonObject.getString(ANSWER);
    }
    if(jsonObject.has(QSTATUS)){
      this.qstatus = jsonObject.getString(QSTATUS);
    }
    if(jsonObject.has(ANS_REL_OFFSET)){
      this.ans_rel_offset = jsonObject.getLong(ANS_REL_OFFSET);
    }
    if(jsonObject.has(ANS_DISPLAYNAME)){
      this.ans_displayname = jsonObject.getString(ANS_DISPLAYNAME);
    }
  }

  public KapsuleQuestion withAns_displayname(String ans_displayname) {
    this.ans_displayname = ans_displayname;
    return this;
  }

  public KapsuleQuestion withAns_rel_offset(long ans_rel_offset) {
    this.ans_rel_offset = ans_rel_offset;
    return this;
  }

  public KapsuleQuestion withAnswer(String answer) {
    this.answer = answer;
    return this;
  }

  public KapsuleQuestion withQstatus(String qstatus) {
    this.qstatus = qstatus;
    return this;
  }

  @Override
  public String toString() {
    // The output comes wholly from the superclass; the answer fields are not appended.
    return super.toString();
  }
}
