package com.evrinex.lmv.controller;

/**
 * Only Start, ChangeColor, ChangeSize, MarkupChanged and ConvertedToSvg fill payload fields; the
 * rest carry just the action.
 */
public enum LmvViewerBus$MarkupEvent$ACTION {
    Start,                // start markup - you must supply markup tool type
    ChangeSize,            // turn on size selection
    ChangeColor,        // turn on color selection
    Undo,                // undo last markup
    Redo,                // redo last undo'd markup
    MarkupChanged,        // posted when markup changed - you must supply true if undo avail, or false
    ClearUndo,            // clear undo/redo history
    ConvertToSvg,        // request that the current SVG be converted
    ConvertedToSvg,        // SVG is finished being converted
    SetTouchHandling,
    RestoreTouchHandling
}
