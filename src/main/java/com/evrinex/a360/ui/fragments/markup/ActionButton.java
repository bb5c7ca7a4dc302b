/*
 * Int ids of the markup bar's buttons, passed to setButtonEnabled. COMMENT has POST's value 3, so
 * both names mean one button.
 */
package com.evrinex.a360.ui.fragments.markup;

/**
 * The action buttons of the markup bar, for setButtonEnabled. The model markup posts its
 * drawing as a comment, so COMMENT is the post button.
 */
final class ActionButton {
    static final int CLOSE = 0;
    static final int UNDO = 1;
    static final int REDO = 2;
    static final int POST = 3;
    static final int COMMENT = POST;

    private ActionButton() {
    }
}
