/*
 * Handles the result of a sheet refresh. Success calls onSheetRefreshed. Failure passes the
 * NwViewerError given at construction to handleConnectivityError, so the handling is the same
 * whatever error code or reason the service reports.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.nwviewer.NwViewerError;

final class RefreshSheetCallback implements ServiceCallback {
    final ViewerActivity activity;
    final NwViewerError error;

    RefreshSheetCallback(final ViewerActivity activity,
                         final NwViewerError error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void onServiceSuccess(final Bundle result) {
        activity.onSheetRefreshed();
    }

    @Override
    public void onServiceFailure(final int errorcode,
                                 final String reason) {
        new StringBuilder("refresh sheet failed. errorCode: ").append(errorcode).append(" online? ")
                .append(HttpRequests.isNetworkConnected(activity));
        activity.handleConnectivityError(error);
    }
}
