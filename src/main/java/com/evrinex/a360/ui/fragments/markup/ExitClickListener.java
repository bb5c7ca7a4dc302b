/*
 * Forwards a tap on its view to the markup fragment's exitMarkup.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private final MarkupFragmentBase fragment;

    ExitClickListener(MarkupFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.exitMarkup();
    }
}
