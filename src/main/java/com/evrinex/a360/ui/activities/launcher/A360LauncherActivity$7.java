/*
 * Handles the result of the automatic login that A360LauncherActivity$6 sends for an account found
 * in AccountManager. Success records an automatic authentication and continues without requiring
 * login. Failure records a failed sign-in and then branches on the cause.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AuthAction;
import com.evrinex.a360.utils.AuthAnalytics;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.model.errors.ErrorEnum;

final class A360LauncherActivity$7 implements ServiceCallback {
    final A360LauncherActivity activity;
    final Account account;

    A360LauncherActivity$7(A360LauncherActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public final void onServiceSuccess(Bundle result) {
        boolean isHubCreated = result.getBoolean(
                "com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_IS_HUB_CREATED", false);
        // The response flag decides the action: a created hub is counted as a sign-up, and
        // anything else, including a missing flag, as a login.
        AuthAnalytics.trackAuthenticate(activity,
                R.string.analytics_value_type_auto,
                isHubCreated ? AuthAction.SIGNUP : AuthAction.LOGIN,
                R.string.analytics_value_type_account_manager);
        activity.ensureExpansionFiles(false);
    }

    @Override
    public final void onServiceFailure(final int errorCode, String errorMsg) {
        AuthAnalytics.trackSignInFailed(activity.getBaseContext(), errorCode, true, 0, 0, 0);
        // A server-version mismatch stops the flow. The application shows its notice and the
        // progress bar is hidden, and no retry view appears.
        if (errorCode == ErrorEnum.InvalidServerVersion.getErrorCode()) {
            activity.app.showWrongServerVersion(activity);
            activity.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
        } else if (!HttpRequests.isNetworkConnected(activity)) {
            activity.showRetryMessage(false, null);
        } else {
            // Any other failure while online removes the stored account, so the next pass does not
            // retry it, and continues with login required.
            AccountHelper.removeAccount(activity.getApplicationContext(), account);
            activity.ensureExpansionFiles(true);
        }
    }
}
