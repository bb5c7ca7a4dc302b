/*
 * Posts a reply-creation failure on CommentsBus as its own event class, apart from the success and
 * cancel events.
 */
package com.evrinex.a360.controller.events;

public final class ReplyCreationFailureEvent extends BaseEvent<ReplyCreationFailureEventType>
{
    private ReplyCreationFailureEvent(ReplyCreationFailureEventType type)
    {
        super(type);
    }

    public static void postCreationFailure()
    {
        CommentsBus.instance.post(new ReplyCreationFailureEvent(ReplyCreationFailureEventType.ReplyCreationFailure));
    }
}
