/*
 * Dialog button handler that tells the exit listener that leaving markup is allowed; the index of
 * the pressed button is not examined.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.content.DialogInterface;

final class ExitAllowedClickListener implements DialogInterface.OnClickListener {
    private final MarkupFragmentBase fragment;
    private final MarkupExitListener listener;

    ExitAllowedClickListener(MarkupFragmentBase fragment, MarkupExitListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        listener.onExitAllowed();
    }
}
