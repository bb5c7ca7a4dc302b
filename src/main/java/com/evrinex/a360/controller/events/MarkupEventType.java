/*
 * Lists the markup lifecycle stages that MarkupEvent posts.
 */
package com.evrinex.a360.controller.events;

public enum MarkupEventType
{
    MarkupCreationStarted,
    MarkupCreated,
    MarkupCreationSuccess,
    MarkupCreationCanceled,
    MarkupCreationFailed;

    private MarkupEventType()
    {
    }

}
