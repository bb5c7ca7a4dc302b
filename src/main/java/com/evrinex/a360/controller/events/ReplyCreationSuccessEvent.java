package com.evrinex.a360.controller.events;

/**
 * The replyId identifies the new reply and is stored unchecked, so it may be null.
 */
public final class ReplyCreationSuccessEvent extends BaseEvent<ReplyCreationSuccessEventType> {
    public String replyId;

    private ReplyCreationSuccessEvent(ReplyCreationSuccessEventType paramReplyCreationSuccessEventType, String paramString) {
        super(paramReplyCreationSuccessEventType);
        this.replyId = paramString;
    }

    public static void postCreationSuccess(String paramString) {
        CommentsBus.instance.post(new ReplyCreationSuccessEvent(ReplyCreationSuccessEventType.ReplyCreationSuccess, paramString));
    }

}
