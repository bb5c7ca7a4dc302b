/*
 * Cancels the pending download when the dialog button it is attached to is pressed.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.DialogInterface;

final class StorageInfoFragment$2 implements DialogInterface.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$2(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        StorageInfoFragment.cancelDownload(fragment);
    }
}
