/*
 * Activity feed for a single project. The project id is read from the arguments and used to fetch
 * that project's activities. The same id filters the cached rows on their fetched-for-project
 * column, newest first. The navigator is also given this id as its source id.
 */
package com.evrinex.a360.ui.fragments.activities2;

import android.content.Intent;

import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;

public final class ProjectActivitiesFragment extends ActivitiesBaseFragment {
    private String projectId;

    @Override
    protected final Intent createFetchIntent(boolean doLoadMore) {
        return ActivitiesService.createProjectActivitiesIntent(getActivity(), this.projectId, doLoadMore);
    }

    @Override
    protected final ActivityNavigator createNavigator() {
        return new ActivityNavigator(getActivity(), this.projectId);
    }

    @Override
    protected final void initialize() {
        // Arguments are required; if "ARGS_PROJECT_ID" is missing, projectId stays null.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }
        this.projectId = getArguments().getString("ARGS_PROJECT_ID");
    }

    @Override
    protected final String getSelection() {
        // LIKE with the bare id as its argument; SQLite's LIKE ignores ASCII case and treats % and
        // _ in the argument as wildcards.
        return "activity__FETCHED_FOR_PROJECT_ID LIKE ?";
    }

    @Override
    protected final String getSortOrder() {
        return "sort_time_ms DESC";
    }

    @Override
    protected final String[] getSelectionArgs() {
        return new String[]{this.projectId};
    }
}
