/*
 * Click handler for the empty-state create-folder action: it records an analytics event for the
 * call-to-action, then asks the fragment to create a folder.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;

final class CreateFolderClickListener implements View.OnClickListener {
	final NewContentStorageFragment fragment;

	CreateFolderClickListener(NewContentStorageFragment newContentStorageFragment) {
		fragment = newContentStorageFragment;
	}

	@Override
	public final void onClick(View v) {
		// Logged as a no-data empty state with the create-folder action, before the folder flow
		// starts.
		AnalyticsHelper.trackEmptyStateCta(fragment.getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_create_folder);
		fragment.onCreateFolder();
	}
}
