/*
 * Asks for confirmation before deleting the fragment's item, naming it by its length-limited file
 * name. Yes goes to StorageInfoFragment$11$1; No only dismisses the dialog.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinex.a360.R;

final class StorageInfoFragment$11 implements View.OnClickListener {
    final StorageInfoFragment fragment;
    /**
     * Carried over to the Yes handler, where it selects the file or folder analytics type.
     */
    final boolean isFile;

    StorageInfoFragment$11(StorageInfoFragment fragment, boolean isFile) {
        this.fragment = fragment;
        this.isFile = isFile;
    }

    @Override
    public final void onClick(View v) {
        new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.delete_content_storage_confirm_delete_item, new Object[]{this.fragment.storageEntity.getLimitedLengthFileName()})).setPositiveButton(
                R.string.yes, new StorageInfoFragment$11$1(this)).setNegativeButton(R.string.no, null).show();
    }
}
