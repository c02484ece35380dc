/*
 * Holds the result for one quiz, read from a JSON object: total and correct answer counts, a
 * percentage, the passing score, the number of attempts, the quiz id qid and whether it was a pop
 * quiz or a regular quiz. Each key is copied only when present, so missing ones stay 0, 0.0 or
 * null. The stored percentage is taken as given and is not computed here from correct and total.
 * Values that cannot be read raise the original JSONException unchecked.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleQuizScore {
    /**
     * Each constant carries a string equal to its own name, so toString returns the same text as
     * name(), and valueOf in the constructor accepts exactly "POPQUIZ" or "QUIZ".
     */
    public enum QuizType {

        POPQUIZ("POPQUIZ"), QUIZ("QUIZ");
        private final String type;

        private QuizType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        /**
         * Compares case-sensitively against the stored string; null yields false instead of
         * throwing, and equalsType("quiz") is false for QUIZ.
         */
        public boolean equalsType(String otherType) {
            return otherType == null ? false : type.equals(otherType);
        }


    }

    private int total;
    /**
     * Read as a double, unlike the long passing_score in KapsuleQuiz, so a fractional value in the
     * JSON is kept.
     */
    private double passing_score;
    private String title;
    private int correct;
    private double percentage;
    private int attempts;
    private long qid;
    private QuizType type;

    public KapsuleQuizScore() {
    }

    public KapsuleQuizScore(JSONObject object) {
        try {
            if (object.has("total")) {
                this.total = object.getInt("total");
            }
            if (object.has("passing_score")) {
                this.passing_score = object.getDouble("passing_score");
            }
            if (object.has("title")) {
                this.title = object.getString("title");
            }
            if (object.has("correct")) {
                this.correct = object.getInt("correct");
            }
            if (object.has("percentage")) {
                this.percentage = object.getDouble("percentage");
            }
            if (object.has("attempts")) {
                this.attempts = object.getInt("attempts");
            }
            if (object.has("qid")) {
                this.qid = object.getLong("qid");
            }
            if (object.has("type")) {
                // An unknown type string throws IllegalArgumentException from valueOf, which
                // escapes the JSONException catch.
                this.type = QuizType.valueOf(object.getString("type"));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public int getAttempts() {
        return attempts;
    }

    public int getCorrect() {
        return correct;
    }

    public double getPassing_score() {
        return passing_score;
    }

    public double getPercentage() {
        return percentage;
    }

    public long getQid() {
        return qid;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public QuizType getType() {
        return type;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setPassing_score(double passing_score) {
        this.passing_score = passing_score;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(QuizType type) {
        this.type = type;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
