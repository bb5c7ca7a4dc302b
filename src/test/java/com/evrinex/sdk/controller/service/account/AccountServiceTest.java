/*
 * Drives AccountService and HubService against the CloudServer through the base class's send and
 * signIn. After each step it compares the device side with the server's CloudStore:
 * AccountManager, encrypted preferences, the provider and UserSession. Sign-in and sign-up should
 * leave one account, one server session, one hub and a first project named after the user, and
 * sign-out should remove all of it. The three token tests share hubsWithTokenThen, which varies
 * only how the token expires, and tell the recovery paths apart by how many server sessions
 * remain.
 */
package com.evrinex.sdk.controller.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.controller.service.form.RegistrationForm;
import com.evrinex.sdk.controller.service.users.HubService;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class AccountServiceTest extends StandInTest {

    @Test
    public void signInKeepsTheAccountAndCreatesTheFirstHubAndProject() {
        Answer answer = signIn("ann.lee@example.com");

        assertNotNull(answer.success);
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getPackageName());
        assertEquals(1, accounts.length);
        assertEquals("ann.lee@example.com", accounts[0].name);
        CloudStore store = server.store();
        CloudStore.User user = store.userByEmail("ann.lee@example.com");
        // A single sign-in leaves exactly one server session, so the first value is the session
        // the device holds.
        CloudStore.Session serverSession = store.sessions.values().iterator().next();
        // AccountManager keeps the token with the "UserToken " prefix, while the preferences keep
        // it bare.
        assertEquals("UserToken " + serverSession.userToken,
                AccountManager.get(app).peekAuthToken(accounts[0], app.getString(SdkActions.auth_type)));
        assertEquals(serverSession.userToken, session.preferences.getDecryptedString(app, SdkActions.pref_user_token));
        assertEquals(1, store.hubs.size());
        assertEquals("Ann's first project", store.projects.values().iterator().next().name);
        Cursor hubs = app.getContentResolver().query(HubEntity.CONTENT_URI, null, null, null, null);
        assertEquals(1, hubs.getCount());
        hubs.close();
        assertEquals(user.analyticsId, session.getAnalyticsId());
    }

    private Answer signUp(String email) {
        // Only first name, last name, email and password are given; every other field is null.
        RegistrationForm form = new RegistrationForm(app.getResources(), "Bo", null, "Diaz", null,
                email, null, "secret123", null, null, null);
        return send(AccountService.createRegisterIntent(app, form, true, true));
    }

    @Test
    public void signUpRegistersOnceAndRefusesTheSameEmail() {
        Answer first = signUp("bo@example.com");

        assertTrue(first.success.getBoolean("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_IS_ACCOUNT_ADDED_SUCCESSFULLY"));
        assertEquals("Bo", server.store().userByEmail("bo@example.com").firstName);
        assertEquals("bo@example.com", session.getAccountInfo().userInfo.email);
        assertEquals("Bo's first project", server.store().projects.values().iterator().next().name);

        // This email differs from the first only in letter case and is still refused with code
        // 126, so the store keeps one user.
        Answer again = signUp("BO@example.com");
        assertEquals(Integer.valueOf(126), again.code);
        assertEquals(1, server.store().users.size());
    }

    @Test
    public void signOutEndsTheServerSessionAndWipesTheDevice() {
        signIn("ann@example.com");

        Answer answer = send(AccountService.createLogoutIntent(app));

        assertNotNull(answer.success);
        assertTrue(server.store().sessions.isEmpty());
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
        assertEquals(null, session.getAccountInfo());
        Cursor hubs = app.getContentResolver().query(HubEntity.CONTENT_URI, null, null, null, null);
        assertEquals(0, hubs.getCount());
        hubs.close();
    }

    /** Signs in, lets the token expire as given, then fetches the hubs with it. */
    private void hubsWithTokenThen(Runnable expire) {
        signIn("ann@example.com");
        // The bare token is the key of the server's sessions map, which the containsKey check
        // below relies on.
        String before = session.getAccountInfo().getUserTokenWithoutPrefix();
        expire.run();
        assertNotNull(send(HubService.getHubsIntent(app, false)).success);
        String after = session.getAccountInfo().getUserTokenWithoutPrefix();
        // The token in use after the call must belong to a live server session and differ from the
        // one before.
        assertTrue(server.store().sessions.containsKey(after));
        assertNotEquals(before, after);
    }

    @Test
    public void tokenExpiredOnTheDeviceIsRefreshedBeforeTheCall() {
        // the stand-in would still take the old token: only the device's own check refreshes it
        hubsWithTokenThen(() -> session.getAccountInfo().userTokenExpireDateMillis = System.currentTimeMillis() - 1);
        // Still one session: the refresh replaced the old one rather than adding a second sign-in.
        assertEquals(1, server.store().sessions.size());
    }

    @Test
    public void tokenExpiredAnswer105IsRefreshedAndRetried() {
        // The server now refuses the token, so the hub call fails first, then the token is
        // refreshed and the call repeated.
        hubsWithTokenThen(() -> server.store().expireUserTokens());
        assertEquals(1, server.store().sessions.size());
    }

    @Test
    public void refreshExpiredAnswer191SignsInAgainWithTheStoredPassword() {
        hubsWithTokenThen(() -> server.store().expireRefreshTokens());
        // Signing in again opens a second server session beside the expired one, which is why two
        // remain, unlike in the refresh cases.
        assertEquals(2, server.store().sessions.size());
    }
}
