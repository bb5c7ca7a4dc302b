/*
 * Handles the empty-state upload button of a storage list. It logs the tap as an empty-state
 * action, then starts a file upload into the fragment's current parent folder.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.utils.AnalyticsHelper;

final class UploadClickListener


        implements View.OnClickListener {
    final StorageListFragment fragment;

    UploadClickListener(StorageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsHelper.trackEmptyStateCta(fragment.getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_upload);
        AppActions.uploadFile(fragment.getActivity(), fragment.parentId);
    }
}
