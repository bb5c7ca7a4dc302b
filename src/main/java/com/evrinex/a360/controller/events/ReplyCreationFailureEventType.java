/*
 * Holds the single type value used by ReplyCreationFailureEvent.
 */
package com.evrinex.a360.controller.events;

public enum ReplyCreationFailureEventType {
    ReplyCreationFailure;
    private ReplyCreationFailureEventType() {}

}
