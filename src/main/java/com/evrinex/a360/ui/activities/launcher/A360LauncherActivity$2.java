/*
 * Account-manager callback that continueLaunch passes to AccountManager.addAccount. When the
 * authenticator's Bundle holds an "intent" entry, that intent is started with request code 999,
 * the same code onActivityResult checks to resume the launch after login.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

final class A360LauncherActivity$2 implements AccountManagerCallback<Bundle> {
    final A360LauncherActivity activity;

    A360LauncherActivity$2(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(final AccountManagerFuture<Bundle> future) {
        try {
            Bundle res = future.getResult();
            // A null result or a missing intent ends the callback without starting anything. The
            // three exceptions are only printed, so no further launch step runs from here either.
            if (res != null && res.get("intent") != null) {
                Intent launch = (Intent) res.get("intent");
                activity.startActivityForResult(launch, 999);
            }
        } catch (final OperationCanceledException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final AuthenticatorException e) {
            e.printStackTrace();
        }
    }
}
