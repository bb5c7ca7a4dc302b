/*
 * Holds the single type value used by ReplyOnCommentEvent.
 */
package com.evrinex.a360.controller.events;

public enum ReplyOnCommentEventType
{
    ReplyOnComment;
    private ReplyOnCommentEventType() {}
}
