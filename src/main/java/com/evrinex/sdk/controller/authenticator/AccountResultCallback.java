/*
 * Callback for AccountManager requests that launches the activity a result names: when the result
 * Bundle holds a KEY_INTENT, such as the login Intent AccountAuthenticator returns, it starts that
 * Intent from the stored context.
 */
package com.evrinex.sdk.controller.authenticator;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * AccountResultCallback handles the AccountManager callback.
 */
public final class AccountResultCallback implements AccountManagerCallback<Bundle> {

    /**
     * context object to be used.
     */
    private final Context context;

    /**
     * Account Result Callback constructor.
     * @param context context used to start the returned activity.
     */
    public AccountResultCallback(final Context context) {
        this.context = context;
    }

    /**
     * Starts the activity of the Intent in the result, if there is one.
     * @param clientAccountManagerFuture the future holding the result of the account manager request.
     */
    @Override
    public void run(final AccountManagerFuture<Bundle> clientAccountManagerFuture) {
        try {
            // The framework calls run once the request is done, so getResult returns without
            // waiting; a cancelled or failed request throws one of the exceptions below and
            // nothing is started.
            final Bundle addAccountLoginBundle = clientAccountManagerFuture.getResult();

            // Results carrying an account or token rather than an Intent are ignored.
            if(addAccountLoginBundle != null && addAccountLoginBundle.get(AccountManager.KEY_INTENT) != null){
                final Intent intent = (Intent) addAccountLoginBundle.get(AccountManager.KEY_INTENT);

                // NEW_TASK is needed when the context is not an Activity, such as an application
                // or service context; without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            }
        } catch (OperationCanceledException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (AuthenticatorException exception) {
            exception.printStackTrace();
        }
    }
}
