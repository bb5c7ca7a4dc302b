/*
 * Cancels the pending download when its dialog is cancelled, for example with the back button.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.DialogInterface;

final class StorageInfoFragment$3 implements DialogInterface.OnCancelListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$3(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        StorageInfoFragment.cancelDownload(fragment);
    }
}
