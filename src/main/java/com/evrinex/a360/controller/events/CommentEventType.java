/*
 * Lists the kinds of comment-workflow events; CommentEvent wraps one of these as its value.
 */
package com.evrinex.a360.controller.events;

public enum CommentEventType {
    CommentCreationStarting,
    CommentCreationCanceled,
    CommentPosted,
    ObjectSelection,
    PointSelectionSkipped,
    CommentCreationSuccess,
    CommentCreationFailure;


    private CommentEventType()
    {
    }
}
