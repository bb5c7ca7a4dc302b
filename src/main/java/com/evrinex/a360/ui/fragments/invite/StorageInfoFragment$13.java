/*
 * Opens the public link dialog for the fragment's item when the device is online. When offline and
 * still attached to an activity, it shows a no-connection toast instead.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.view.View;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.ShareAnalytics;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.model.entities.FileEntity;

final class StorageInfoFragment$13 implements View.OnClickListener {
    final StorageInfoFragment fragment;

    StorageInfoFragment$13(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (HttpRequests.isNetworkConnected(fragment.getActivity())) {
            // The tag lookup stops repeated taps from stacking a second dialog. The share dialog
            // is tracked only when a new dialog is actually shown.
            if (this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag(StorageInfoFragment.publicLinkDialogTag) == null) {
                ShareAnalytics.trackShareDialog(fragment.getActivity(), fragment.getString(R.string.analytics_value_source_info));
                // Casts storageEntity to FileEntity for the dialog's factory.
                PublicLinkFragment.newInstance((FileEntity) fragment.storageEntity).show(this.fragment.getActivity().getSupportFragmentManager(), StorageInfoFragment.publicLinkDialogTag);
            }
        } else if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), R.string.action_button_error_no_connection, Toast.LENGTH_LONG).show();
        }
    }
}
