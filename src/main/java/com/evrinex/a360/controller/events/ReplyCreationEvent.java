/*
 * Posts reply-creation events on CommentsBus for a canceled reply or a posted reply. Success and
 * failure are posted through separate event classes.
 */
package com.evrinex.a360.controller.events;

public final class ReplyCreationEvent extends BaseEvent<ReplyCreationEventType> {
    private ReplyCreationEvent(ReplyCreationEventType type) {
        super(type);
    }

    public static void postCreationCanceled()
    {
        CommentsBus.instance.post(new ReplyCreationEvent(ReplyCreationEventType.ReplyCreationCanceled));
    }

    public static void postPosted()
    {
        CommentsBus.instance.post(new ReplyCreationEvent(ReplyCreationEventType.ReplyPosted));
    }
}
