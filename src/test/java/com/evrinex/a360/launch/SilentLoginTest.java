/*
 * Puts an account into the device's account store before the app starts. Launch must then go
 * straight to the main page, the stub server must know the user, and the session must carry the
 * stored e-mail.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;

import org.junit.Test;

/** An account stored on the device signs in by itself at the start. */
public class SilentLoginTest extends LaunchTestBase {

    @Test
    public void storedAccountSignsInWithoutTheIntroduction() {
        AccountHelper.addAccount(app, UserSession.getInstance(), "returning@example.com", "secret123");
        assertEquals("MainPageActivity", launch().getClass().getSimpleName());
        assertNotNull(server.store().userByEmail("returning@example.com"));
        assertEquals("returning@example.com", UserSession.getInstance().getAccountInfo().userInfo.email);
    }
}
