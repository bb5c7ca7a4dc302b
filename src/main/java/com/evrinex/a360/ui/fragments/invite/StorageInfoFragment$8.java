/*
 * Dialog button handler that starts the fragment's loading animation and does nothing else.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.DialogInterface;

final class StorageInfoFragment$8 implements DialogInterface.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$8(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        fragment.startLoadingAnimation();
    }
}
