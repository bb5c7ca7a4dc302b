package com.evrinex.a360.ui.fragments.invite;

import android.support.v7.a.t;
import android.view.View;

import com.evrinex.a360.R;

/**
 * Asks for confirmation before deleting; only "yes" goes on to delete.
 */
final class StorageInfoFragment$11 implements View.OnClickListener {
    final StorageInfoFragment fragment;
    final boolean isFile;

    StorageInfoFragment$11(StorageInfoFragment fragment, boolean isFile) {
        this.fragment = fragment;
        this.isFile = isFile;
    }

    @Override
    public final void onClick(View v) {
        // The message shows the length-limited file name, not the full one.
        new t(fragment.getActivity()).b(fragment.getString(R.string.delete_content_storage_confirm_delete_item, new Object[]{this.fragment.storageEntity.getLimitedLengthFileName()})).a(
                R.string.yes, new StorageInfoFragment$11$1(this)).b(R.string.no, null).b();
    }
}
