/*
 * Reports like or unlike results with the action kind, and the current liked state.
 */
package com.renrerel.android.basekvlib.listeners;

public interface IKapsuleInteractionListener {
    void onKapsuleLikeUnlikeSuccess(boolean isLikeAction);
    void onKapsuleLikeUnlikeError(String error, boolean isLikeAction);
    void isKapsuleLiked(boolean isLiked);

}
