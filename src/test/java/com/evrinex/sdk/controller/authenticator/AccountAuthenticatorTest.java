/*
 * Checks AccountAuthenticator after one sign-in. A second addAccount is refused with the
 * one-account message, and getAuthToken returns the token AccountManager holds. Once that token is
 * invalidated, getAuthToken answers with an intent instead, and after Host settles a new token has
 * been stored.
 */
package com.evrinex.sdk.controller.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInTest;

import org.junit.Test;

public class AccountAuthenticatorTest extends StandInTest {

    @Test
    public void keepsOneAccountAndGivesItsTokenOrSignsInAgainForIt() {
        signIn("ann@example.com");
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        AccountManager manager = AccountManager.get(app);
        Account account = manager.getAccountsByType(app.getPackageName())[0];
        String type = app.getString(SdkActions.auth_type);
        Bundle options = new Bundle();
        options.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY", session.delegate.authenticatorActivity.getName());

        // One account already exists from signIn, so adding another must fail with an error
        // message rather than add it.
        Bundle second = authenticator.addAccount(null, app.getPackageName(), type, null, options);
        assertEquals(app.getString(SdkActions.authenticator_one_account_allowed), second.getString(AccountManager.KEY_ERROR_MESSAGE));

        String stored = manager.peekAuthToken(account, type);
        assertEquals(stored, authenticator.getAuthToken(null, account, type, options).getString(AccountManager.KEY_AUTHTOKEN));

        manager.invalidateAuthToken(app.getPackageName(), stored);
        Bundle withoutToken = authenticator.getAuthToken(null, account, type, options);
        // With no token cached, the bundle carries an intent in place of a token.
        assertNotNull(withoutToken.getParcelable(AccountManager.KEY_INTENT));
        host.settle();
        String renewed = manager.peekAuthToken(account, type);
        // The renewed token keeps the "UserToken " prefix and differs from the invalidated one, so
        // it was obtained afresh rather than read back from the cache.
        assertTrue(renewed.startsWith("UserToken ") && !renewed.equals(stored));
    }
}
