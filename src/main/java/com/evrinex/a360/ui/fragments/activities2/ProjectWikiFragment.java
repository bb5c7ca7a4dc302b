/*
 * Lists a project's wiki pages from WikiEntity content, filtered by project id and sorted by last
 * modification, newest first. Every row is drawn by one WikiCellRenderer. The project id from the
 * arguments drives both the WikiService fetch and the query. The list view is found in
 * onViewCreated and gets a scroll listener and a screen analytics event there, then receives the
 * adapter in onActivityCreated. The empty state shows wiki artwork and text with no action
 * buttons.
 */
package com.evrinex.a360.ui.fragments.activities2;

import com.evrinex.helpers.model.entities.BaseEntity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.base.EmptyStateFragment;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.a360.ui.fragments.wiki.adapter.WikiCellRenderer;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.sdk.controller.service.content.WikiService;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ProjectWikiFragment extends EmptyStateFragment<BaseEntity> {
    private String projectId;

    private ListView listView;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_project_wiki_mainview;
    }

    @Override
    protected final Intent createFetchIntent(boolean doLoadMore) {
        return WikiService.newWikiIntent(getActivity(), projectId, doLoadMore);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    protected final boolean shouldShowRetry() {
        return true;
    }

    @Override
    protected final EmptyStateConfig createEmptyState() {
        // A non-null superclass config is used as is; the fallback has an image, a title and
        // guidance but no action buttons.
        EmptyStateConfig emptyState = super.createEmptyState();
        if (emptyState == null) {
            emptyState = new EmptyStateConfig(this, R.drawable.no_wiki, R.string.nodata_wiki_grid_empty,
            R.string.nodata_wiki_grid_empty_guidance, true);
        }
        return emptyState;
    }

    @Override
    protected final A360SwipeRefresh getSwipeRefresh() {
        // Needs the fragment's view to exist.
        return (A360SwipeRefresh) getView().findViewById(R.id.fragment_project_wiki_swipe_refesh);
    }

    @Override
    protected final int getDefaultImageResId() {
        return R.drawable.no_wiki;
    }

    @Override
    protected final AbsListView createListView() {
        return this.listView;
    }

    @Override
    protected final Uri getContentUri() {
        return WikiEntity.CONTENT_URI;
    }

    @Override
    protected final BindingCursorAdapter createAdapter() {
        // Single-type adapter, so one renderer binds every row.
        return new SingleTypeCursorAdapter(getActivity(), new WikiCellRenderer());
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listView.setAdapter(adapter);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment adds no options-menu items.
        setHasOptionsMenu(false);
        this.listView = (ListView) view.findViewById(R.id.fragment_project_wiki_mainview_listview);
        // With pauseOnScroll false and pauseOnFling true, images keep loading during slow
        // scrolling and are paused only during a fling.
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        this.listView.setOnScrollListener(scrollListener);
        // Logged only on first creation, so a recreation from saved state does not count the
        // screen again.
        if (savedInstanceState == null) {
            Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_screen_wiki_pages));
        }
    }

    @Override
    protected final void initialize() {
        // Arguments are required; if "ARGS_PROJECT_ID" is missing, projectId stays null.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }
        projectId = getArguments().getString("ARGS_PROJECT_ID");
    }

    @Override
    public final int getTitleResId() {
        return R.string.activity_type_wiki;
    }

    @Override
    protected final String getSelection() {
        // The single placeholder is filled with projectId from getSelectionArgs.
        return "in_project =? ";
    }

    @Override
    protected final String getSortOrder() {
        // Most recently modified page first.
        return "wiki__modified_ms DESC";
    }

    @Override
    protected final String[] getSelectionArgs() {
        return new String[]{this.projectId};
    }
}
