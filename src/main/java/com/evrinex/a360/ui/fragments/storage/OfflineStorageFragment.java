/*
 * Shows files marked ready for offline use, excluding sample files, with the most recently
 * accessed first, read straight from the file content provider. No fetch intent is built, retry is
 * off and pull-to-refresh is disabled, so the list reflects only local rows. createAdapter chooses
 * a grid or list cell from the app's current view mode. A screen-view analytics event is logged
 * only when the fragment is created fresh.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.storage.StorageGridFragment;
import com.evrinex.a360.ui.storage.cell.FileGridCell;
import com.evrinex.a360.ui.storage.cell.StorageFileListCell;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

public class OfflineStorageFragment extends StorageGridFragment<StorageEntity> {

    @Override
    public final Intent createFetchIntent(boolean triggeredByUserAction) {
        // No service request is built for this screen.
        return null;
    }

    /**
     * Passed to every cell the adapter creates.
     */
    protected boolean isOfflineSupported() {
        return true;
    }

    @Override
    protected final boolean shouldShowRetry() {
        return false;
    }

    @Override
    protected EmptyStateConfig createEmptyState() {
        EmptyStateConfig emptyStateConfig = new EmptyStateConfig(this, getDefaultImageResId(),
                R.string.nodata_offline_grid_empty,
                R.string.nodata_offline_grid_empty_guidance, false);

        return emptyStateConfig;
    }

    @Override
    protected int getDefaultImageResId() {
        return R.drawable.no_offline;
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
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_offline;
    }

    @Override
    protected String getSelection() {
        // Both placeholders take "1", so rows must have IS_READY_FOR_OFFLINE equal to 1 and
        // sample_is_sample not equal to 1.
        return "IS_READY_FOR_OFFLINE =? AND sample_is_sample !=? ";
    }

    @Override
    protected String getSortOrder() {
        return "LAST_ACCESSED DESC";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[] {
                "1", "1"
        };
    }

    @Override
    protected final boolean isSearchResults() {
        return false;
    }

    @Override
    protected final BindingCursorAdapter createAdapter() {

        if (gridView2 != null) {
            // Updates the grid's layout before a cell type is chosen, when the grid view already
            // exists.
            updateGridLayout();
        }

        SingleTypeCursorAdapter adapter;
        // Grid mode uses FileGridCell and list mode uses StorageFileListCell, both with the same
        // offline and default-grid flags.
        if (application.isGridViewMode()) {
            adapter  = new SingleTypeCursorAdapter(getActivity(),
                    new FileGridCell(this, isOfflineSupported(), isDefaultGridMode()));
        }else {
            adapter = new SingleTypeCursorAdapter(getActivity(),
                    new StorageFileListCell(this, isOfflineSupported(), isDefaultGridMode()));
        }
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when restoring from saved state, so recreating the screen, for example on
        // rotation, does not log a second view.
        if (savedInstanceState == null) {
            trackScreenView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setEnabled(false);
    }

    protected void trackScreenView() {
        Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                getString(R.string.analytics_event_name_screen_offline_data));
    }
}
