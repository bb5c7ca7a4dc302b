/*
 * Holds the single type value used by DisplayImageEvent.
 */
package com.evrinex.a360.controller.events;

public enum DisplayImageEventType
{
    DisplayImage;
    private DisplayImageEventType() {}
}
