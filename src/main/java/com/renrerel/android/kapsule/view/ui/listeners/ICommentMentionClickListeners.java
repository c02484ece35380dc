package com.renrerel.android.kapsule.view.ui.listeners;

import com.renrerel.android.baseklib.pojos.CommentMentions;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface ICommentMentionClickListeners {
    /**
     * Notify to application when user click on mention tag
     */
    void clickOnCommentMention(CommentMentions commentMentions);
}
