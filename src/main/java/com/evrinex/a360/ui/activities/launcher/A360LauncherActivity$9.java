/*
 * Callback passed to DataMigrationHelper.migrate by ensureExpansionFiles, carrying whether
 * continueLaunch should require login. Success continues the launch. Failure also continues while
 * the device is online, but when offline it shows the retry view instead; each failure case is
 * logged under the launcher's tag with Log.wtf.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.os.Bundle;
import android.util.Log;

import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;

final class A360LauncherActivity$9 implements ServiceCallback {
    final A360LauncherActivity activity;
    final boolean shouldContinue;

    A360LauncherActivity$9(A360LauncherActivity activity, boolean shouldContinue) {
        this.activity = activity;
        this.shouldContinue = shouldContinue;
    }

    @Override
    public final void onServiceFailure(int errorCode, final String errorMessage) {
        if (!HttpRequests.isNetworkConnected(activity)) {
            Log.wtf(A360LauncherActivity.LOG_TAG, "Migration failed from launcher - no connection - show retry");
            activity.showRetryMessage(false, null);
        } else {
            Log.wtf(A360LauncherActivity.LOG_TAG, "Migration failed from launcher - there is connection - proceed");
            activity.continueLaunch(shouldContinue);
        }
    }

    @Override
    public final void onServiceSuccess(final Bundle result) {
        activity.continueLaunch(shouldContinue);
    }
}
