/*
 * Activity feed for a single user. The user id from the arguments drives both the fetch and the
 * query. Rows with a failed upload status are left out, and the rest are shown newest first with
 * the base class's default navigator.
 */
package com.evrinex.a360.ui.fragments.activities2;

import android.content.Intent;

import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.UploadStatus;

public final class UserActivitiesFragment extends ActivitiesBaseFragment {
    private String userId;

    @Override
    protected final Intent createFetchIntent(boolean doLoadMore) {
        return ActivitiesService.createUserActivitiesIntent(getActivity(), this.userId, doLoadMore);
    }

    @Override
    protected final void initialize() {
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }
        // If "ARGS_USER_ID" is missing, userId stays null.
        this.userId = getArguments().getString("ARGS_USER_ID");
    }

    @Override
    protected final String getSelection() {
        // The two placeholders are filled in order by getSelectionArgs: first the user id, then
        // the failed status string.
        return "activity__FETCHED_FOR_USER_ID =? AND upload_status !=? ";
    }

    @Override
    protected final String getSortOrder() {
        return "sort_time_ms DESC";
    }

    @Override
    protected final String[] getSelectionArgs() {
        return new String[]{this.userId, UploadStatus.FAILED.getStatusStr()};
    }
}
