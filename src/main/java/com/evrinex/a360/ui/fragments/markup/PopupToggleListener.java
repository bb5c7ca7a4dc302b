/*
 * Toggles the fragment's brush popup: a tap dismisses it if it is showing, otherwise opens it as a
 * dropdown anchored to the tapped view.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;

final class PopupToggleListener implements View.OnClickListener {
    private final MarkupFragmentBase fragment;

    PopupToggleListener(MarkupFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        if (fragment.brushDialog.isShowing()) {
            fragment.brushDialog.dismiss();
        } else {
            fragment.brushDialog.showAsDropDown(view);
        }
    }
}
