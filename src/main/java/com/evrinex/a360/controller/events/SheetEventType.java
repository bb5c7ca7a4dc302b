/*
 * Lists the two sheet events that SheetEvent posts.
 */
package com.evrinex.a360.controller.events;

public enum SheetEventType {
    CommentForDifferentSheetSelected,
    SheetChanged;


    private SheetEventType()
    {
    }
}
