/*
 * Launches to the introduction, taps its sign-in button, then follows two links from the sign-in
 * screen. The terms link leaves the app as an ACTION_VIEW intent recorded in host.external.
 * Forgot-password opens an in-app web page that loads the forgot_password_url from the server's
 * environment configuration.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evrinex.a360.R;

import org.junit.Test;

/** From the sign-in screen, the stand-in's reset page its configuration names, and the terms in a browser. */
public class ForgotPasswordAndTermsTest extends LaunchTestBase {

    @Test
    public void forgotPasswordOpensTheConfiguredPageAndTermsGoToTheBrowser() throws Exception {
        launch().findViewById(R.id.activity_introduction_login).performClick();
        host.settle();
        Activity login = host.current();

        login.findViewById(R.id.terms_link).performClick();
        host.settle();
        // host.external keeps every intent the app sent out, so the newest one is taken.
        Intent terms = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(app.getString(R.string.sign_up_terms_link), terms.getDataString());

        login.findViewById(R.id.login_forgot_password).performClick();
        host.settle();
        Activity reset = host.current();
        assertEquals("ForgotPasswordActivity", reset.getClass().getSimpleName());
        WebView page = reset.findViewById(R.id.base_web_page_web_view);
        // The expected address comes from the server's environment configuration, not from the
        // app's resources.
        assertEquals(server.store().envConfig.get("forgot_password_url"), shadowOf(page).getLastLoadedUrl());
        assertNotNull(host.browse(page, null));
    }
}
