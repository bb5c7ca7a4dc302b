/*
 * Answers the Android account framework's requests for this SDK's account type. addAccount and
 * updateCredentials return an Intent for a login activity whose class name arrives in the options
 * Bundle. getAuthToken returns the cached token, tries a sign-in with the stored password, or
 * falls back to that activity. createAuthenticatorIntent builds the shared Intent and each caller
 * then adjusts its extras. Only one account of the session's type is allowed, failures are
 * reported as error-code and message bundles rather than exceptions, and the remaining operations
 * return null.
 */
package com.evrinex.sdk.controller.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.service.form.LoginForm;
import com.evrinex.sdk.controller.service.account.AccountService;

/**
 * This class represent an implementation of Android Account Authenticator.
 *
 */
public final class AccountAuthenticator extends AbstractAccountAuthenticator{

    private final String className = this.getClass().getName();
    private final Context context;
    private final Application application;
    /**
     * Session singleton; its delegate supplies the account type that addAccount counts existing
     * accounts against.
     */
    private final UserSession sdkConfig;

    /**
     * Account Authenticator constructor.
     * @param context context to be used to manage the accounts on the device.
     */
    @SuppressWarnings("unused")
    public AccountAuthenticator(final Context context) {
        super(context);
        this.context = context;
        this.application = (Application) this.context.getApplicationContext();
        // Taken once at construction, so if getInstance later returns a different UserSession,
        // this authenticator keeps using the first one.
        this.sdkConfig = UserSession.getInstance();
    }

    /**
     * Get the authenticator Intent for login and signup.
     * It sets the extras that will be passed to the next activity.
     *
     * @param options the user data of signup, holding the class name of the authenticator activity.
     * @param response the AccountAuthenticatorResponse is the interface used to communicate back with the AccountManager about the result of the request made on the authenticator.
     * @param authTokenType the authorization type of token.
     *
     * @return the Intent with the data extras, or null if no activity class is given or it can't be found.
     */
    private Intent createAuthenticatorIntent(final Bundle options, final AccountAuthenticatorResponse response, final String authTokenType) {

        // Stays null when options is null, lacks the activity key, or names a class that can't be
        // loaded; every caller turns null into an error bundle.
        Intent authenticatorIntent = null;

        if(options != null && options.containsKey("ACCOUNT_AUTHENTICATOR_ACTIVITY")){

            try {
                final String fullyQualifiedClassName = options.getString("ACCOUNT_AUTHENTICATOR_ACTIVITY");
                // Resolving the class here means an unknown name is caught as
                // ClassNotFoundException instead of failing later when the activity is launched.
                final Class<?> loginActivityClass = Class.forName(fullyQualifiedClassName);

                authenticatorIntent = new Intent(context, loginActivityClass);
                // Defaults to false; addAccount and updateCredentials both overwrite it with true
                // after this method returns.
                authenticatorIntent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", false);
                authenticatorIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                authenticatorIntent.putExtra("ARG_AUTH_TYPE", authTokenType);
                // Copied last, so any option with the same key replaces the values above: options
                // holding ARG_AUTH_TYPE of "x" make the Intent carry "x" instead of authTokenType,
                // and the activity key itself is carried along too.
                authenticatorIntent.putExtras(options);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return authenticatorIntent;
    }

    /**
     * Overrides the addAccount of the parent class to refuse adding a new account when one already exists.
     * The application can't have more than one user logged.
     *
     * @param accountAuthenticatorResponse the AccountAuthenticatorResponse is the interface used to communicate back with the AccountManager about the result of the request made on the authenticator.
     * @param accountType the type of account that will be created.
     * @param authTokenType the authorization type of token.
     * @param requiredFeatures the features that will be used.
     * @param options the user data of signup.
     *
     * @return An Bundle that contains either an error or the Intent with the all the extras needed for next Activity.
     */
    @Override
    public final Bundle addAccount(final AccountAuthenticatorResponse accountAuthenticatorResponse, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) {

        final Bundle reply = new Bundle();

        // Any existing account of the session type blocks the request; with one stored account the
        // length is 1, so the error branch runs and no Intent is returned.
        if (AccountManager.get(context).getAccountsByType(sdkConfig.delegate.accountType).length > 0) {
            new StringBuilder("addAccount. Not adding account. Number of accounts: ")
                    .append(AccountManager.get(context).getAccountsByType(sdkConfig.delegate.accountType).length);

            reply.putInt(AccountManager.KEY_ERROR_CODE, 0);
            // The message is read through the context from a string resource, while the other
            // error messages in this class are fixed text.
            reply.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(SdkActions.authenticator_one_account_allowed));
        } else {
            final Intent intent = createAuthenticatorIntent(options, accountAuthenticatorResponse, authTokenType);
            if (intent == null) {
                reply.putInt(AccountManager.KEY_ERROR_CODE, 0);
                reply.putString(AccountManager.KEY_ERROR_MESSAGE, "Authenticator activity not available");
            } else {
                // Marks the flow as new-account creation for the activity, replacing the false set
                // by createAuthenticatorIntent.
                intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", true);
                // Returning KEY_INTENT makes the AccountManager hand the Intent back to the caller
                // to launch, instead of completing with an account.
                reply.putParcelable(AccountManager.KEY_INTENT, intent);
            }
        }

        return reply;
    }

    /**
     * Returns null, so this request produces no result bundle; editProperties, getAuthTokenLabel
     * and hasFeatures below do the same.
     */
    @Override
    public final Bundle confirmCredentials(final AccountAuthenticatorResponse accountAuthenticatorResponse, final Account account, final Bundle options){
        return null;
    }

    @Override
    public final Bundle editProperties(final AccountAuthenticatorResponse accountAuthenticatorResponse, final String authTokenType){
        return null;
    }

    /**
     * Read token from account.
     * When no token is stored but a password is, a sign in request is sent to the account service.
     *
     * @param accountAuthenticatorResponse the AccountAuthenticatorResponse is the interface used to communicate back with the AccountManager about the result of the request made on the authenticator.
     * @param account the Android Account object.
     * @param options the options, which may hold the class name of the authenticator activity.
     * @param authTokenType the authorization type of token, it may be null.
     *
     * @return a Bundle with the token, a Bundle with the login Intent, or a Bundle with an error.
     */
    @Override
    public final Bundle getAuthToken(final AccountAuthenticatorResponse accountAuthenticatorResponse, final Account account, final String authTokenType, final Bundle options){

        final AccountManager accountManager = AccountManager.get(context);
        // A one-element array lets the anonymous ServiceCallback below assign the token, since
        // captured locals must be effectively final; peekAuthToken reads only the cached value and
        // gives null when none is stored for this type.
        final String[] token = { accountManager.peekAuthToken(account, authTokenType) };

        // TextUtils.isEmpty treats both a null and an empty cached token as missing.
        if (TextUtils.isEmpty(token[0])) {

            final String password = accountManager.getPassword(account);

            // A sign-in is attempted only when the account manager still holds a password for this
            // account; otherwise the code goes straight to the outcome checks below.
            if (password != null) {

                // The account name is used as the login identifier together with the stored
                // password.
                final LoginForm loginForm = new LoginForm(context.getResources(), account.name, password, null, null);
                final Intent signInIntent = AccountService.createLoginIntent(context, loginForm);

                // Failure is ignored and leaves token[0] empty; on success the cache is read
                // again, so token[0] changes only if a token is by then stored for this account
                // and type.
                IntentAccessor.send(context, signInIntent, new ServiceCallback() {
                    @Override
                    public void onServiceFailure(final int httpCode, final String description) {
                    }

                    @Override
                    public void onServiceSuccess(final Bundle resultData) {
                        token[0] = accountManager.peekAuthToken(account, authTokenType);
                    }
                });
            }
        }

        Bundle reply = null;

        // Three outcomes in priority order: a token bundle, then a login Intent if the options
        // name an activity, otherwise an error bundle.
        if (!TextUtils.isEmpty(token[0])) {

            reply = new Bundle();

            reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            reply.putString(AccountManager.KEY_ACCOUNT_TYPE , account.type);
            reply.putString(AccountManager.KEY_AUTHTOKEN, token[0]);

        } else if(options != null && options.containsKey("ACCOUNT_AUTHENTICATOR_ACTIVITY")) {

            // Unlike createAuthenticatorIntent, the class name is set without loading the class,
            // so a wrong name only shows when the Intent is started; options are not copied into
            // this Intent.
            final Intent loginIntent = new Intent().setClassName(context, options.getString("ACCOUNT_AUTHENTICATOR_ACTIVITY"));

            // The response lets the login activity report its result back to the AccountManager
            // request that is waiting on it.
            loginIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,accountAuthenticatorResponse);
            loginIntent.putExtra("ARG_ACCOUNT_TYPE", account.type);
            loginIntent.putExtra("ARG_AUTH_TYPE", authTokenType);
            loginIntent.putExtra("ARG_ACCOUNT_NAME", account.name);

            reply = new Bundle();

            reply.putParcelable(AccountManager.KEY_INTENT, loginIntent);
        } else {

            reply = new Bundle();

            reply.putInt(AccountManager.KEY_ERROR_CODE, 0);
            reply.putString(AccountManager.KEY_ERROR_MESSAGE, "Authenticator activity not available");
        }

        return reply;
    }

    @Override
    public final String getAuthTokenLabel(final String s){
        return null;
    }

    @Override
    public final Bundle hasFeatures(final AccountAuthenticatorResponse accountAuthenticatorResponse, final Account account, final String[] strings){
        return null;
    }

    /**
     * Overrides the updateCredentials of the parent class to start the Activity to enter the new credentials.
     *
     * @param accountAuthenticatorResponse the AccountAuthenticatorResponse is the interface used to communicate back with the AccountManager about the result of the request made on the authenticator.
     * @param account the Android Account object.
     * @param authTokenType the authorization type of token.
     * @param options the user data of signup.
     *
     * @return An Bundle that contains the Intent with the all the extras needed for next Activity.
     */
    @Override
    public final Bundle updateCredentials(final AccountAuthenticatorResponse accountAuthenticatorResponse, final Account account, final String authTokenType, final Bundle options){

        // Checked first because account.name is read further down.
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        final Bundle reply = new Bundle();
        // Unlike addAccount, no account-count check is made, so this works while the single
        // allowed account exists.
        final Intent intent = createAuthenticatorIntent(options, accountAuthenticatorResponse, authTokenType);

        if (intent == null) {
            reply.putInt(AccountManager.KEY_ERROR_CODE, 0);
            reply.putString(AccountManager.KEY_ERROR_MESSAGE, "Authenticator activity not available");
            return reply;
        }

        // Tells the activity which existing account's credentials are being replaced.
        intent.putExtra("ARG_ACCOUNT_NAME", account.name);
        // Set to true as in addAccount, overwriting the false from createAuthenticatorIntent.
        intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", true);

        reply.putParcelable(AccountManager.KEY_INTENT, intent);

        return reply;
    }
}
