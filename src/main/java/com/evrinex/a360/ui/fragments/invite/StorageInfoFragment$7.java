/*
 * Opens the login activity prefilled with the site name and user name stored for the item's
 * external site.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.view.View;

import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;

final class StorageInfoFragment$7 implements View.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$7(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Looks up the stored details for the item's external site through the content resolver.
        ExternalStorageEntity storageDetails = ExternalStorageHelper.getExternalStorageDetails(fragment.getActivity().getContentResolver(), fragment.storageEntity.externalSite);
        fragment.startActivity(BuzzsawLoginActivity.createIntent(fragment.getActivity(), null, true, storageDetails.siteName, storageDetails.userName));
    }
}
