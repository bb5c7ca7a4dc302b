/*
 * Handles the empty-state "how to upload" button of a storage list. It logs the tap as an
 * empty-state action, then opens the upload help with the no-data call-to-action recorded as its
 * analytics source.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.utils.AnalyticsHelper;

final class HowToUploadClickListener

        implements View.OnClickListener {
    final StorageListFragment fragment;

    HowToUploadClickListener(StorageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsHelper.trackEmptyStateCta(fragment.getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_how_to_upload);
        AppActions.openHowToUpload(fragment.getActivity(), R.string.analytics_value_source_no_data_cta, false);
    }
}
