/*
 * Posts a successful reply creation on CommentsBus together with the new reply's id, which is
 * stored as given.
 */
package com.evrinex.a360.controller.events;

public final class ReplyCreationSuccessEvent extends BaseEvent<ReplyCreationSuccessEventType> {
    public String replyId;

    private ReplyCreationSuccessEvent(ReplyCreationSuccessEventType type, String replyId) {
        super(type);
        this.replyId = replyId;
    }

    public static void postCreationSuccess(String replyId) {
        CommentsBus.instance.post(new ReplyCreationSuccessEvent(ReplyCreationSuccessEventType.ReplyCreationSuccess, replyId));
    }

}
