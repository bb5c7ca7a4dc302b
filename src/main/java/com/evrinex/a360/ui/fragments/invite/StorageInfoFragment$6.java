/*
 * Asks for confirmation before removing the item's external site. Only Yes goes on, through
 * StorageInfoFragment$6$1; No only dismisses the dialog.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinex.a360.R;

final class StorageInfoFragment$6 implements View.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$6(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.buzzsaw_remove_site_title).setMessage(R.string.buzzsaw_remove_site_message).setPositiveButton(
                R.string.yes, new StorageInfoFragment$6$1(this)).setNegativeButton(R.string.no, null).show();
    }
}
