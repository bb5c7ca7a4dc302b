/*
 * Signs in, closes the main page, expires the server's user tokens and launches again. The main
 * page must still open, exactly one token must be retired by the renewal, and the device account
 * must remain.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;

import org.junit.Test;

/** A user token the service calls expired is renewed without the user seeing anything. */
public class TokenRenewalTest extends LaunchTestBase {

    @Test
    public void expiredTokenIsRenewedAndTheUserStaysOnTheMainPage() {
        signIn("steady@example.com", "secret123").finish();
        host.settle();
        server.store().expireUserTokens();

        assertEquals("MainPageActivity", launch().getClass().getSimpleName());
        assertEquals(1, server.store().retiredTokens.size());
        assertEquals(1, AccountManager.get(app).getAccounts().length);
    }
}
