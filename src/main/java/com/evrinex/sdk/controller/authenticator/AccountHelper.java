/*
 * Static helpers over AccountManager for accounts of the UserSession delegate's account type. They
 * build Account objects from a name or a UserInfoEntity, add, look up and remove accounts, and
 * read or write the token stored under the auth_type string resource. getAccount also keeps a
 * single account by removing the extras. getAuthToken goes through AccountManager to the
 * registered authenticator and blocks on its answer. Every method takes the session explicitly, so
 * the account type always comes from the session passed in.
 */
package com.evrinex.sdk.controller.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.UserInfoEntity;

import java.io.IOException;

/**
 * Define helper methods to manage account and handle asynchronous operations.
 */
public final class AccountHelper {

    /**
     * Get the account of the session's account type.
     * When there are several, the last one is returned and the others are removed.
     *
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     *
     * @return Account An account of the session's account type, or null if there is none.
     */
    public static Account getAccount(final Context context, final UserSession userSession){

        Account account = null;
        final AccountManager accountManager = AccountManager.get(context);
        // Gives an empty array when no account of the type exists, in which case account stays
        // null.
        final Account[] accounts = accountManager.getAccountsByType(userSession.delegate.accountType);

        if (accounts.length == 1) {
            account = accounts[0];
        } else if (accounts.length > 1) {
            new StringBuilder("There are ").append(accounts.length).append(" accounts of autodesk in account manager");

            // All but the last are removed: with three accounts, indices 0 and 1 go to
            // removeAccount and index 2 is returned. The removals are started and not awaited, so
            // they may still be pending when this method returns.
            for (int i=0; i < accounts.length - 1; i++) {
                removeAccount(context, accounts[i]);
                new StringBuilder("Call removeAccount: ").append(accounts[i]);
            }

            account = accounts[accounts.length - 1];
        }

        return account;
    }

    /**
     * Create an account from userInfo.
     *
     *
     * @param userSession The user session for this helper
     * @param userInfoEntity The info of the user.
     *
     * @return Account A valid account if info is valid, or null otherwise.
     */
    public static Account createAccountFromUserInfo(final UserSession userSession, final UserInfoEntity userInfoEntity) {
        // The email becomes the account name, so a null entity and a null email both yield null
        // instead of an Account with no name.
        if (userInfoEntity == null || userInfoEntity.email == null) {
            return null;
        }

        return createAccount(userSession, userInfoEntity.email);
    }

    /**
     * Create an account with the name of an user.
     *
     *
     * @param userSession The user session for this helper
     * @param name The name of the user to create a @Account with.
     *
     * @return Account An account of the session's account type.
     */
    public static Account createAccount(final UserSession userSession, final String name) {
        // An Account is identified by name plus type, so this builds a handle matching any stored
        // account with that name; nothing is added to the AccountManager.
        return new Account(name, userSession.delegate.accountType);
    }

    /**
     * This method get the saved authorization token.
     *
     *
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     * @param userInfoEntity the userInfo GSON-like object to get completely the Account class.
     *
     * @return String reference to a valid user token, or an empty string if it could not be read.
     */
    public static String getAuthToken(final Context context, final UserSession userSession, final UserInfoEntity userInfoEntity){
        // Stays empty when one of the caught exceptions occurs; if the result has no KEY_AUTHTOKEN
        // entry, getString sets it to null instead.
        String token = "";
        final Account account = AccountHelper.createAccountFromUserInfo(userSession, userInfoEntity);

        // With no activity, callback or handler, getResult below blocks until the authenticator
        // answers, and AccountManagerFuture rejects that blocking call on the main thread.
        final AccountManagerFuture<Bundle> future = AccountManager.get(context)
                .getAuthToken(account, context.getString(SdkActions.auth_type), null, null, null, null);

        try {
            token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * Remove the account.
     * @param context The context that is used to get the account
     * @param account Android Account to be removed.
     */
    public static void removeAccount(final Context context, final Account account) {
        new StringBuilder("Removed account ").append(account);

        // A null account is ignored; removal is started with no callback, so the caller is not
        // told whether it succeeded.
        if (account != null) {
            AccountManager.get(context).removeAccount(account, null, null);
        }
    }

    /**
     * Add an account explicitly, just like regular account creation.
     * It should be used when user enters credentials from a Sign In/Create Account flow.
     *
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     * @param email The email of the account
     * @param password The password for the account
     */
    public static void addAccount(final Context context, final UserSession userSession, final String email, final String password) {

        final Account account = AccountHelper.createAccount(userSession, email);
        final AccountManager accountManager = AccountManager.get(context);

        // No user data is stored; addAccountExplicitly returns false when an account with this
        // name and type already exists, and since that result is not used, the existing account
        // and its password stay as they were.
        accountManager.addAccountExplicitly(account, password, null);
    }

    /**
     * Scans the accounts of the session type for one equal to the given account, comparing name
     * and type; account must not be null because its name is read after the loop.
     */
    public static boolean hasAccount(final Context context, final UserSession userSession, final Account account) {
        boolean isAccount = false;
        final Account[] accounts = AccountManager.get(context).getAccountsByType(userSession.delegate.accountType);

        for (final Account accountTmp: accounts) {
            if (accountTmp.equals(account)) {
                isAccount = true;
            }
        }

        new StringBuilder("isAccount exist for ").append(account.name).append(" returned: ").append(isAccount);
        return isAccount;
    }

    /**
     * Verify if there's an account with the given name.
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     * @param email The username of the account.
     * @return A boolean to check if there's a valid account.
     */
    public static boolean hasAccountNamed(final Context context, final UserSession userSession, final String email) {
        // Builds an Account of the session type from the email, so a match needs an existing
        // account whose name equals the email exactly.
        return hasAccount(context, userSession, AccountHelper.createAccount(userSession, email));
    }

    /**
     * Erase all accounts of the session's account type (in case multiple accounts logged in).
     *
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     */
    @SuppressWarnings("unused")
    public static void removeAllAccounts(final Context context, final UserSession userSession) {
        final AccountManager am = AccountManager.get(context);
        final Account[] accounts = am.getAccountsByType(userSession.delegate.accountType);

        // Every account of the type is removed without waiting, including the one getAccount would
        // keep.
        for (Account account : accounts) {
            AccountManager.get(context).removeAccount(account, null, null);
        }
    }

    /**
     * Method to remove a UserAccount.
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     * @param userInfoEntity UserInfo entity associated to Android Account.
     */
    @SuppressWarnings("unused")
    public static void removeUserAccount(final Context context, final UserSession userSession, final UserInfoEntity userInfoEntity) {
        // Nothing is removed when the entity or its email is null, since no Account can be built
        // then.
        final Account account = AccountHelper.createAccountFromUserInfo(userSession, userInfoEntity);

        if (account != null) {
            AccountManager.get(context).removeAccount(account, null, null);
        }
    }

    /**
     * This method set the authorization token.
     *
     * @param context The context that is used to get the account
     * @param userSession The user session for this helper
     * @param accountName The name of the account what the token will be associated.
     * @param token The new auth token.
     */
    public static void setAuthToken(final Context context, final UserSession userSession, final String accountName, final String token) {
        final Account account = AccountHelper.createAccount(userSession, accountName);
        // Stores the token under the auth_type resource string; AccountAuthenticator.getAuthToken
        // finds it through peekAuthToken when asked with that same type.
        AccountManager.get(context).setAuthToken(account, context.getString(SdkActions.auth_type), token);
    }
}
