/*
 * Handles the empty-state "create folder" button of a storage list. It logs the tap for analytics,
 * then asks the home bus to create a folder under the fragment's current parent and entity source.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.AnalyticsHelper;

final class CreateFolderClickListener

        implements View.OnClickListener {
    final StorageListFragment fragment;

    CreateFolderClickListener(StorageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsHelper.trackEmptyStateCta(fragment.getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_create_folder);
        HomeBus.createFolder(fragment.parentId, fragment.entitySource);
    }
}
