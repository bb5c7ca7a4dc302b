/*
 * Forwards a tap on its view to the fragment's history handling as a redo step.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;

final class RedoClickListener implements View.OnClickListener {
    private final MarkupFragmentBase fragment;

    RedoClickListener(MarkupFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.onHistoryAction(HistoryAction.REDO);
    }
}
