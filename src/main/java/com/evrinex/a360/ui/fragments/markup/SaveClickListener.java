/*
 * Forwards a tap on its view to the markup fragment's saveMarkup.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private final MarkupFragmentBase fragment;

    SaveClickListener(MarkupFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.saveMarkup();
    }
}
