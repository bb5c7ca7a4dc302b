/*
 * Holds the single type value used by ReplyCreationSuccessEvent.
 */
package com.evrinex.a360.controller.events;

public enum ReplyCreationSuccessEventType {
    ReplyCreationSuccess;
    private ReplyCreationSuccessEventType() {}

}
