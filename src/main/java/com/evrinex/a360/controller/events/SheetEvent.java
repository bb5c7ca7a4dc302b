/*
 * Posts sheet events on CommentsBus with the sheet name attached. There are two kinds: a comment
 * tied to a different sheet was selected, or the sheet changed.
 */
package com.evrinex.a360.controller.events;

public final class SheetEvent extends BaseEvent<SheetEventType> {
    /**
     * Stored as given; nothing here checks it or rejects null.
     */
    public final String sheetName;

    private SheetEvent(SheetEventType type, String sheetName) {
        super(type);
        this.sheetName = sheetName;
    }

    public static void postDifferentSheetSelected(String sheetName) {
        CommentsBus.instance.post(new SheetEvent(SheetEventType.CommentForDifferentSheetSelected, sheetName));
    }

    public static void postSheetChanged(String sheetName)
    {
        CommentsBus.instance.post(new SheetEvent(SheetEventType.SheetChanged, sheetName));
    }
}
