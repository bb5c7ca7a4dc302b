/*
 * Posts a request to reply on the comment with the given id; the event is posted on CommentsBus.
 */
package com.evrinex.a360.controller.events;

public final class ReplyOnCommentEvent extends BaseEvent<ReplyOnCommentEventType> {
    public String commentId;

    private ReplyOnCommentEvent(ReplyOnCommentEventType type, String commentId) {
        super(type);
        this.commentId = commentId;
    }

    public static void postReplyOnComment(String commentId) {
        CommentsBus.instance.post(new ReplyOnCommentEvent(ReplyOnCommentEventType.ReplyOnComment, commentId));
    }
}
