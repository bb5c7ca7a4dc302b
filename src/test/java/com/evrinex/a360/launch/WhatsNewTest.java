/*
 * Opens the app four times by a hub link with a stored account, leaving the app fully between
 * opens, and raises the configured latest version from 5 to 6 after the first open. The what's-new
 * screen must appear only on the third open, carrying the configured default page link, and not
 * again on the fourth.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;

import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

/** What's new opens by itself once for each newer version the configuration names. */
public class WhatsNewTest extends LaunchTestBase {

    @Test
    public void whatsNewShowsOncePerNewVersion() {
        server.store().setConfig("whats_new_latest_version", 5);
        CloudStore.User user = server.store().createUser("curious@example.com", null, null);
        String link = "a360://open?hub=" + server.store().createHub(user, "Hub").id;
        AccountHelper.addAccount(app, UserSession.getInstance(), user.email, "secret123");

        assertEquals("MainPageActivity", open(link).getClass().getSimpleName()); // the version at install
        server.store().setConfig("whats_new_latest_version", 6);
        // With the value now 6, this first reopen still lands on the main page; only the next one
        // shows what's new.
        assertEquals("MainPageActivity", reopen(link).getClass().getSimpleName()); // first use is skipped
        assertEquals("WhatIsNewActivity", reopen(link).getClass().getSimpleName());
        assertEquals(server.store().envConfig.get("whats_new_base_resource_default"), host.current().getIntent().getStringExtra("EXTRA_WHAT_IS_NEW_PAGE_URL"));
        assertEquals("MainPageActivity", reopen(link).getClass().getSimpleName());
    }

    /** The user leaves the app and taps the link again. */
    private android.app.Activity reopen(String link) {
        while (host.current() != null) {
            host.current().finish();
            host.settle();
        }
        return open(link);
    }
}
