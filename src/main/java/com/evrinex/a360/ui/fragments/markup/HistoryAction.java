/*
 * Int codes for the two directions of a markup history step.
 */
package com.evrinex.a360.ui.fragments.markup;

/**
 * Steps through the markup's drawing history.
 */
final class HistoryAction {
    static final int UNDO = 0;
    static final int REDO = 1;

    private HistoryAction() {
    }
}
