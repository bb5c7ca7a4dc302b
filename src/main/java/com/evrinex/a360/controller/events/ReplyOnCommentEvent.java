package com.evrinex.a360.controller.events;

/**
 * The commentId is the comment being replied to, stored as given without checks.
 */
public final class ReplyOnCommentEvent extends BaseEvent<ReplyOnCommentEventType> {
    public String commentId;

    private ReplyOnCommentEvent(ReplyOnCommentEventType paramReplyOnCommentEventType, String paramString) {
        super(paramReplyOnCommentEventType);
        this.commentId = paramString;
    }

    public static void postReplyOnComment(String paramString) {
        CommentsBus.instance.post(new ReplyOnCommentEvent(ReplyOnCommentEventType.ReplyOnComment, paramString));
    }
}
