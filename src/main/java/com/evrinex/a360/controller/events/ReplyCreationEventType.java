/*
 * Lists the reply outcomes that ReplyCreationEvent posts.
 */
package com.evrinex.a360.controller.events;

public enum ReplyCreationEventType
{
    ReplyCreationCanceled,
    ReplyPosted;

    private ReplyCreationEventType()
    {
    }
}
