package com.evrinex.sdk.controller.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInTest;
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
        CloudStore.Session serverSession = store.sessions.values().iterator().next();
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
}
