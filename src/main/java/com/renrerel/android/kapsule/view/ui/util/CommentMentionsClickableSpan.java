package com.renrerel.android.kapsule.view.ui.util;

import android.text.style.ClickableSpan;
import android.view.View;

import com.renrerel.android.baseklib.pojos.CommentMentions;
import com.renrerel.android.kapsule.view.ui.listeners.ICommentMentionClickListeners;

/**
 * Span of a mention in a comment text; a click on it is passed to the mention click listener.
 */
public class CommentMentionsClickableSpan extends ClickableSpan {
    private final CommentMentions commentMentions;
    private final ICommentMentionClickListeners commentMentionClickListeners;

    public CommentMentionsClickableSpan(CommentMentions commentMentions, ICommentMentionClickListeners commentMentionClickListeners) {
        this.commentMentions = commentMentions;
        this.commentMentionClickListeners = commentMentionClickListeners;
    }

    @Override
    public void onClick(View widget) {
        commentMentionClickListeners.clickOnCommentMention(commentMentions);
    }
}
