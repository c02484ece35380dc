/*
 * Reports a quiz score request as an untyped response or an error string.
 */
package com.renrerel.android.basekvlib.listeners;

public interface IKapsuleQuizScoreListener {
    void onKapsuleQuizScoreSuccess(Object response);
    void onKapsuleQuizScoreError(String error);
}
