/*
 * Signs in, then checks that the system account list holds exactly that user under the app's
 * account type. A second addAccount call for the same type, as the system's settings would make,
 * returns an error message instead of a new account, and the count stays at one.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.evrinex.a360.R;

import org.junit.Test;

/** The signed-in user is the app's one account in the system's list; a second is refused. */
public class SystemAccountTest extends LaunchTestBase {

    @Test
    public void signedInUserIsTheOnlyAccountTheSystemLists() throws Exception {
        signIn("listed@example.com", "secret123");
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.evrinex.a360");
        assertEquals(1, accounts.length);
        assertEquals("listed@example.com", accounts[0].name);

        // the system's "Add account" for this type
        Bundle second = AccountManager.get(app).addAccount("com.evrinex.a360", null, null, null, null, null, null).getResult();
        assertEquals(app.getString(R.string.authenticator_one_account_allowed), second.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.evrinex.a360").length);
    }
}
