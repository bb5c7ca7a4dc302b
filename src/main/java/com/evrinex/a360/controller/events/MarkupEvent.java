/*
 * Posts markup-creation lifecycle events on CommentsBus, one static method per MarkupEventType
 * value. The constructor is private, so subscribers only ever receive events created through these
 * methods.
 */
package com.evrinex.a360.controller.events;

public final class MarkupEvent extends BaseEvent<MarkupEventType> {
    private MarkupEvent(MarkupEventType type) {
        super(type);
    }

    public static void postCreationStarted()
    {
        CommentsBus.instance.post(new MarkupEvent(MarkupEventType.MarkupCreationStarted));
    }

    public static void postCreated()
    {
        CommentsBus.instance.post(new MarkupEvent(MarkupEventType.MarkupCreated));
    }

    public static void postCreationSuccess()
    {
        CommentsBus.instance.post(new MarkupEvent(MarkupEventType.MarkupCreationSuccess));
    }

    public static void postCreationCanceled()
    {
        CommentsBus.instance.post(new MarkupEvent(MarkupEventType.MarkupCreationCanceled));
    }

    public static void postCreationFailed()
    {
        CommentsBus.instance.post(new MarkupEvent(MarkupEventType.MarkupCreationFailed));
    }

}
