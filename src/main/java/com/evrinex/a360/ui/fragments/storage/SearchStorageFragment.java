/*
 * Shows search results for a query and a source type as rows of the search content table, which
 * SearchStorageService fills. reloadResults restarts the loader, cancels any pending search
 * request and sends a new one. The service's success and failure callbacks then stop the refresh
 * indicator. The caller sets the query and source fields before reloading, and both are saved and
 * restored across recreation.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.storage.StorageGridFragment;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.sdk.controller.service.content.SearchStorageService;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;

// View showing the search results
public final class SearchStorageFragment extends StorageGridFragment<StorageEntity> {
    /**
     * Both fields must be set for real results; if either is null, getSelection matches no rows.
     */
    public String searchQuery;
    public StorageEntity.EntitySource sourceType;

    private static final String SAVED_INSTANCE_QUERY = "SearchStorageFragment.SAVED_INSTANCE_QUERY";
    private static final String SAVED_INSTANCE_SOURCE_TYPE = "SearchStorageFragment.SAVED_INSTANCE_SOURCE_TYPE";

    /**
     * Clears both the refresh spinner and the inherited isServiceRunning flag that reloadResults
     * sets.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        this.isServiceRunning = false;
    }

    public static SearchStorageFragment newInstance() {
        final SearchStorageFragment fragment = new SearchStorageFragment();
        return fragment;
    }

    @Override
    public Intent createFetchIntent(boolean triggeredByUserAction) {
        Intent intent = null;

        // A fetch intent is built only when the query, the source type and the signed-in user's id
        // are all present; otherwise it returns null. The hub comes from the session.
        if (searchQuery != null &&
                sourceType != null &&
                session.getAccountInfo().userInfo.id != null
                ) {
            intent = SearchStorageService.createSearchIntentWithParams(
                    getActivity(),
                    searchQuery,
                    session.getHub().id,
                    sourceType,
                    triggeredByUserAction);
        }

        return intent;
    }

    @Override
    protected boolean shouldShowRetry() {
        return false;
    }

    @Override
    protected EmptyStateConfig createEmptyState() {
        EmptyStateConfig config = super.createEmptyState();
        if (config == null) {
            config = new EmptyStateConfig(this, getDefaultImageResId());
        }
        return config;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_no_folders_storage;
    }

    @Override
    protected boolean isSearchResults() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_search;
    }

    @Override
    protected Uri getContentUri() {
        return StorageSearchEntity.CONTENT_URI;
    }

    @Override
    protected String getSelection() {
        // Without a query and source, the clause " 0=? " gets the argument "1" from
        // getSelectionArgs, and 0=1 is false, so the list is empty. With both set, the arguments
        // are the query text and the source's code, for example "bolt" and that code.
        String selectionClause
                = (searchQuery != null && sourceType != null)
                ? "search_term =? "
                + "and data_source_type =? "

                : " 0=? ";
        return selectionClause;
    }

    @Override
    protected boolean isDefaultGridMode() {
        return false;
    }

    @Override
    protected String getSortOrder() {
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        String[] selectionArgs = null;
        if (searchQuery != null) {
            selectionArgs = new String[]{searchQuery, String.valueOf(sourceType.getCode())};
        }
        else {
            selectionArgs = new String[]{"1"};
        }
        return selectionArgs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setEnabled(false);
        // Starts a search as soon as the activity exists, with the restored query and source if
        // there are any.
        reloadResults();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the query and source saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(SAVED_INSTANCE_QUERY);
            sourceType = (StorageEntity.EntitySource) savedInstanceState.getSerializable(SAVED_INSTANCE_SOURCE_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_INSTANCE_QUERY, searchQuery);
        outState.putSerializable(SAVED_INSTANCE_SOURCE_TYPE, sourceType);
    }

    @Override
    public void onServiceFailure(int statusCode, String error) {
        // Stops refreshing before the superclass handles the failure.
        stopRefreshing();
        super.onServiceFailure(statusCode, error);
        if (getActivity() != null) {
            // The toast and keyboard hiding run only while the fragment is attached.
            Toast.makeText(getActivity(), getString(R.string.search_data_server_error_message), Toast.LENGTH_LONG).show();
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onServiceSuccess(Bundle output) {
        stopRefreshing();
        super.onServiceSuccess(output);
    }

    public void reloadResults() {
        // Does nothing when the fragment is not attached.
        if (isAdded()) {
            isServiceRunning = true;
            showLoading();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            // Restarts the loader so the list queries again with the current selection.
            getLoaderManager().restartLoader(R.id.loader_main, null, this);
            // Cancels any request already sent with the plain search intent before the new one is
            // sent.
            Intent cancelIntent = SearchStorageService.createSearchIntent(getActivity());
            IntentAccessor.cancel(getActivity(), cancelIntent);

            String searchQuery = this.searchQuery;
            String hubId = session.getHub().id;
            StorageEntity.EntitySource sourceType = this.sourceType;

            // Unlike createFetchIntent, this request always passes false as the user-action flag.
            final Intent intent = SearchStorageService.createSearchIntentWithParams(getActivity(),
                    searchQuery, hubId, sourceType, false);

            IntentAccessor.send(getActivity(), intent, this);
        }
    }
}
