/*
 * Dialog button handler that reports a confirmed discard to the exit listener; it ignores which
 * button was pressed, so it acts the same on any button it is attached to.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.content.DialogInterface;

final class DiscardConfirmClickListener implements DialogInterface.OnClickListener {
    private final MarkupFragmentBase fragment;
    private final MarkupExitListener listener;

    DiscardConfirmClickListener(MarkupFragmentBase fragment, MarkupExitListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        listener.onDiscardConfirmed();
    }
}
