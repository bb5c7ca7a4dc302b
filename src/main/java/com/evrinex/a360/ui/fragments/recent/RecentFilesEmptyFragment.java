/*
 * Configures the shared storage grid to list recently opened files from local data only. It builds
 * no fetch intent and offers no retry. Rows come from the file content URI, limited to entries
 * with a positive last-access time and sorted newest first. The empty-state config supplies this
 * screen's own image and texts. Pull-to-refresh is turned off, and the screen view is logged only
 * on first creation.
 */
package com.evrinex.a360.ui.fragments.recent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.storage.StorageGridFragment;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.model.entities.FileEntity;

public final class RecentFilesEmptyFragment extends StorageGridFragment {
    @Override
    protected final Intent createFetchIntent(boolean forceRefresh) {
        // No service request is built for this screen, so the rows come from the local query
        // defined below.
        return null;
    }

    @Override
    protected final boolean shouldShowRetry() {
        return false;
    }

    @Override
    protected final EmptyStateConfig createEmptyState() {
        return new EmptyStateConfig(this, R.drawable.no_recent, R.string.nodata_recent_grid_empty, R.string.nodata_recent_grid_empty_guidance, false);
    }

    @Override
    protected final int getDefaultImageResId() {
        return R.drawable.no_recent;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_fragment_no_folders_storage;
    }

    @Override
    protected final Uri getContentUri() {
        return FileEntity.CONTENT_URI;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Disabled because this screen has no fetch intent, so a pull would have nothing to
        // request.
        refreshLayout.setEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, for example after rotation, so
        // the screen event is logged once per real visit.
        if (savedInstanceState == null) {
            Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO, getString(R.string.analytics_event_name_screen_recent_data));
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_recents;
    }

    @Override
    protected final String getSelection() {
        // Paired with the single argument "0" from getSelectionArgs, so only files with a recorded
        // access time above zero are listed.
        return "LAST_ACCESSED > ?";
    }

    @Override
    protected final String getSortOrder() {
        return "LAST_ACCESSED DESC";
    }

    @Override
    protected final String[] getSelectionArgs() {
        return new String[]{"0"} ;
    }

    @Override
    protected final boolean isPaginated() {
        return false;
    }
}
