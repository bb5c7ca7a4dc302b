/*
 * Handles the Yes button of the remove-site dialog. It closes the info panel, deletes the item's
 * external site through the content resolver, and shows a site-deleted toast.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;

final class StorageInfoFragment$6$1 implements DialogInterface.OnClickListener {
    final StorageInfoFragment$6 owner;

    StorageInfoFragment$6$1(StorageInfoFragment$6 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HomeBus.closeInfoPanel();
        ExternalStorageHelper.deleteSite(owner.fragment.getActivity().getContentResolver(), owner.fragment.storageEntity.externalSite);
        Toast.makeText(owner.fragment.getActivity(), R.string.buzzsaw_site_deleted, Toast.LENGTH_LONG).show();
    }
}
