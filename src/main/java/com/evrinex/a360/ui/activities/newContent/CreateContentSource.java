/*
 * Lists the ways new content can enter the upload flow. Each constant carries two analytics string
 * resource IDs that the upload callback reads when it logs the upload event.
 */
package com.evrinex.a360.ui.activities.newContent;

import com.evrinex.a360.R;

public enum CreateContentSource
{
    UPLOAD_FILE(R.string.analytics_value_source_file, R.string.analytics_value_na),
    TAKE_PHOTO(R.string.analytics_value_source_camera, R.string.analytics_value_na),
    CHOOSE_PHOTO(R.string.analytics_value_source_library, R.string.analytics_value_na),
    SEND_ACTION(R.string.analytics_value_source_other_app, R.string.analytics_value_other_app_send),
    VIEW_ACTION(R.string.analytics_value_source_other_app, R.string.analytics_value_other_app_view);

    /**
     * Both send and view actions share the same source value. Only the second resource tells them
     * apart, and it is set to not-applicable for the in-app sources.
     */
    final int analyticsSourceRes;
    final int analyticsOtherAppRes;

    CreateContentSource(int analyticsSourceRes, int analyticsOtherAppRes)
    {
        this.analyticsSourceRes = analyticsSourceRes;
        this.analyticsOtherAppRes = analyticsOtherAppRes;
    }
}
