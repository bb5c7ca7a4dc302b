/*
 * Callback for the config-file fetch that onCreate sends on a fresh start. On success it notifies
 * content observers registered on StorageEntity.CONTENT_URI so they can re-query; on failure it
 * checks connectivity and reports the code and message to analytics as an error.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.os.Bundle;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsException;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.model.entities.StorageEntity;

final class A360LauncherActivity$1 implements ServiceCallback {
    final A360LauncherActivity activity;

    A360LauncherActivity$1(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceSuccess(Bundle result) {
        activity.getContentResolver().notifyChange(StorageEntity.CONTENT_URI, null);
    }

    @Override
    public final void onServiceFailure(int code, String error) {
        boolean connection = HttpRequests.isNetworkConnected(activity);
        new StringBuilder("Failed to get config file - ").append(code).append(" ").append(error).append(" isOnline: ").append(connection);
        // Failures are logged only while the device is online, so fetches that fail for lack of a
        // connection never reach analytics.
        if (connection) {
            Analytics.logError(activity,
                    String.valueOf(code),
                    error,
                    new AnalyticsException(error));
        }
    }
}
