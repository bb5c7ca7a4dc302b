/*
 * Treats cancelling the discard dialog the same as confirming it: the exit listener's
 * onDiscardConfirmed is called, and then the dialog is cancelled.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.content.DialogInterface;

final class DiscardCancelListener implements DialogInterface.OnCancelListener {
    private final MarkupFragmentBase fragment;
    private final MarkupExitListener listener;

    DiscardCancelListener(MarkupFragmentBase fragment, MarkupExitListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        listener.onDiscardConfirmed();
        dialog.cancel();
    }
}
