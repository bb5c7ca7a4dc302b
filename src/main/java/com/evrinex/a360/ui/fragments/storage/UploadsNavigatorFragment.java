/*
 * Lists files that have any upload status other than NONE, newest first. It reuses
 * OfflineStorageFragment's query through the getSelection, getSelectionArgs and getSortOrder
 * overrides. When the list is empty, it shows an empty state with an upload button and a how-to
 * link. It logs the appearance of that button at most once per fragment, keeping the flag across
 * state restores, and it reports offline as unsupported.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.os.Bundle;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.model.entities.UploadStatus;

public final class UploadsNavigatorFragment extends OfflineStorageFragment {

	
	private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";
	/**
	 * Becomes true only after the appearance has been logged while online. It is saved in
	 * onSaveInstanceState and restored in onCreate, so recreating the fragment does not log the
	 * event again.
	 */
	private boolean ctaShown;

    @Override
    protected EmptyStateConfig createEmptyState(){
        AppActions.isAvailable();

        return new EmptyStateConfig(this, R.drawable.no_uploads, R.string.nodata_uploads_empty,
                R.string.uploads_no_uploads_message,
                R.string.uploads_no_uploads_upload_now, noDataCtaListener,
                R.string.uploads_no_uploads_how_do_i_upload, howToUploadListener, false);
    }

    private View.OnClickListener noDataCtaListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Logs the tap and opens the file picker only while attached, since both calls need
            // the activity.
            if (getActivity() != null) {
                AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_upload);
                getActivity().startActivity(NewContentPickFileActivity.createIntent(getActivity()));
            }
        }
    };

    private View.OnClickListener howToUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_how_to_upload);
            AppActions.openHowToUpload(getActivity(),R.string.analytics_value_source_uploads_screen, false);
        }
    };


    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        // An empty state shown while offline is not logged and leaves ctaShown false, so the next
        // empty state shown with a connection is still logged once.
        if(!ctaShown && HttpRequests.isNetworkConnected(getActivity())) {
            AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_data);
            ctaShown = true;
        }
    }

    @Override
    protected int getDefaultImageResId() {
        return R.drawable.no_uploads;
    }

    /*****
     * Life cycle methods
     *********/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key check keeps the default false when no earlier state was saved.
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)) {
			ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
		super.onSaveInstanceState(outState);
	}
	
    /*****
     * Getter methods *
     *******/
	@Override
	public int getTitleResId() {
		return R.string.component_tabswitcher_tab_item_uploads;
	}

    /****
     * Internal Methods override *
     ****/
    @Override
    protected String getSelection() {
        // The single placeholder is bound to the one value from getSelectionArgs, which is NONE's
        // status string, so the two overrides must change together.
        return "FileEntity.upload_status != ? ";
    }

    @Override
    protected String getSortOrder() {
        // Descending creation time puts the most recent uploads first.
        return "created_ms DESC";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{UploadStatus.NONE.getStatusStr()};
    }


    @Override
    protected void trackScreenView(){
        Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                getString(R.string.analytics_event_name_screen_uploads));
    }

    @Override
    protected boolean isOfflineSupported() {
        return false;
    }
}
