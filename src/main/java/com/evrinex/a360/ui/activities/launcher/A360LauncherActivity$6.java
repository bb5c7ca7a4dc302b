/*
 * Migration callback built by proceedWithMigration. onPrepare sets the launcher layout, onRetry
 * shows the offline retry view, and onError shows the maintenance variant with the given message.
 * onSuccess decides how the launch goes on, but only when shouldProceed is true. A complete login
 * with a hub continues without login. A stored account without a complete session triggers a
 * silent re-login handled by A360LauncherActivity$7. With no stored account, the launch continues
 * with login required.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;

import com.evrinex.a360.MigrationCallback;
import com.evrinex.a360.R;
import com.evrinex.a360.utils.ProductType;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.controller.service.form.LoginForm;

final class A360LauncherActivity$6 implements MigrationCallback {
    final A360LauncherActivity activity;
    final boolean shouldProceed;

    A360LauncherActivity$6(A360LauncherActivity activity, boolean shouldProceed) {
        this.activity = activity;
        this.shouldProceed = shouldProceed;
    }

    @Override
    public final void onRetry() {
        activity.showRetryMessage(false, null);
    }

    @Override
    public final void onPrepare() {
        activity.setContentView(R.layout.activity_launcher);
    }

    @Override
    public final void onSuccess() {
        if (shouldProceed) {
            Account account = AccountHelper.getAccount(activity.getApplicationContext(), activity.session);

            // Every part must hold. Missing account info, a null user id, outstanding mandatory
            // actions or no stored account each count as not logged in.
            boolean isLoggedIn = activity.session.getAccountInfo() != null
                    && activity.session.getAccountInfo().userInfo.id != null
                    && !activity.session.getAccountInfo().isMissingMandatoryActions()
                    && account != null;

            // A complete login still falls into this branch when the session has no hub, so the
            // stored credentials are used to log in again.
            if (!isLoggedIn || activity.session.getHub() == null) {
                boolean isInternalBuild = "A360Production".equals("A360Internal");
                if (isInternalBuild) {
                    AccountHelper.removeAllAccounts(activity.getApplicationContext(), activity.session);
                }

                // If WIP was migrated and account found then login with account
                if (account != null && !isInternalBuild) {
                    Resources res = activity.getResources();
                    String email = account.name;
                    Context context = activity.getApplicationContext();
                    // The password is read back from AccountManager for an account rebuilt from
                    // the session and the stored name, so the login needs no user input.
                    String password = AccountManager.get(context).getPassword(AccountHelper.createAccount(activity.session, account.name));
                    LoginForm form = new LoginForm(res, email, password, null, null);
                    new StringBuilder("mApp curr user is null. Found user in account manager: ").append(account.name)
                            .append(" trying to login");
                    // The launcher layout is set so its progress bar is visible while the login
                    // request runs.
                    activity.setContentView(R.layout.activity_launcher);

                    // should_create_first_project defaults to false when it was never stored; it
                    // is forwarded as a login option.
                    boolean shouldForceFirstProject = activity.app.getPreferences().getBoolean(R.string.should_create_first_project, false);

                    boolean isFusionProduct = "A360".equals(ProductType.Fusion.name());

                    IntentAccessor.send(activity,
                            AccountService.createLoginIntentWithOptions(activity, form, false,
                                    isFusionProduct, shouldForceFirstProject),
                            new A360LauncherActivity$7(activity, account));
                } else {
                    // No stored account is available, so continueLaunch will be told that login is
                    // required.
                    activity.ensureExpansionFiles(true);
                }
            } else {
                // The session is complete and has a hub, so no login screen is needed.
                activity.ensureExpansionFiles(false);
            }
        }
    }

    @Override
    public final void onError(String errorMessage) {
        activity.showRetryMessage(true, errorMessage);
    }
}
