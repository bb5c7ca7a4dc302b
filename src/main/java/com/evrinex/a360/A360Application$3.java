/*
 * Turns the config service's answer to the maintenance re-check into one MigrationCallback call.
 * On success it reads the in_maintenance flag that the refreshed config left in the preferences.
 * On failure it chooses between a retry and an error by whether the device has a network
 * connection.
 */
package com.evrinex.a360;

import android.os.Bundle;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;

/**
 * Ends the maintenance re-check: the config was fetched again, so the stored in_maintenance flag
 * is fresh.
 */
public final class A360Application$3 implements ServiceCallback {
    final A360Application application;
    final A360LauncherActivity activity;
    final MigrationCallback callback;

    public A360Application$3(A360Application application, A360LauncherActivity activity, MigrationCallback callback) {
        this.application = application;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onServiceSuccess(Bundle extras) {
        if (application.getPreferences().getBoolean(R.string.in_maintenance, false)) {
            // still in maintenance: the launcher shows its maintenance message
            callback.onError(null);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public final void onServiceFailure(int errorCode, String msg) {
        // An offline failure becomes onRetry rather than onError, so an error message is shown
        // only when the network was up and the request still failed.
        if (!HttpRequests.isNetworkConnected(activity)) {
            callback.onRetry();
        } else {
            callback.onError(msg);
        }
    }
}
