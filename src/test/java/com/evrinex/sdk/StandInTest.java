/*
 * Prepares every test that talks to the local CloudServer. Each test gets a fresh content
 * provider, a Host and a CloudServer on a free port. It also gets the shared UserSession, pointed
 * at that port and cleared of any earlier user. Subclasses call send to deliver an intent through
 * IntentAccessor, then let Host run the services it started; the result is collected in an Answer,
 * and signIn builds on send. stopStandIn restores the configured host URL and clears the user
 * again, because the UserSession singleton lives on into later tests in the same process.
 */
package com.evrinex.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.host.Host;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.controller.service.form.LoginForm;
import com.evrinex.stubs.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app's jobs against the cloud-service stand-in. It starts the
 * stand-in on a free port and points the one setting that names the app's server,
 * SessionConfig.apiHostUrl (from the string api_host_url), at that port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected Application app;
    protected Host host;
    protected CloudServer server;
    protected UserSession session;

    @Before
    public void startStandIn() throws Exception {
        Robolectric.setupContentProvider(MainContentProvider.class);
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        server = new CloudServer();
        // Port 0 lets the server take any free port, and port() later reports the one it got, so
        // parallel or repeated runs do not collide.
        server.start(0);

        // A360Application set the session up as the app starts; the stand-in listens on its own port.
        session = UserSession.getInstance();
        // Only a trailing colon and digits are replaced. For example, a configured URL ending in
        // ":8443" with the server on port 50123 becomes the same URL ending in ":50123". A URL
        // with no port at its end is left unchanged, and the app would then reach the configured
        // server.
        session.delegate.apiHostUrl = app.getString(R.string.api_host_url).replaceFirst(":\\d+$", ":" + server.port());
        // The session outlives a test in this process: nothing of the previous test's user stays.
        forgetUser();
    }

    /**
     * Clears every field that could carry a signed-in user into the next test and gives the
     * session a new A360NetworkClient bound to this test's application.
     */
    private void forgetUser() {
        session.accountInfo = null;
        session.analyticsId = null;
        session.cachedToken = null;
        session.ready = false;
        session.setHub(null);
        session.accountController = new A360NetworkClient(app);
    }

    @After
    public void stopStandIn() {
        server.stop();
        // the session outlives the test: a later test reaches the server the app's setting names
        session.delegate.apiHostUrl = app.getString(R.string.api_host_url);
        forgetUser();
    }

    /** What a service answered through IntentAccessor. */
    public static final class Answer implements ServiceCallback {
        public Bundle success;
        public Integer code;

        @Override
        public void onServiceSuccess(Bundle extras) {
            success = extras;
        }

        @Override
        public void onServiceFailure(int errorCode, String message) {
            code = errorCode;
        }
    }

    /** Sends the intent the way the app does and lets the services it starts run. */
    protected Answer send(Intent intent) {
        Answer answer = new Answer();
        IntentAccessor.send(app, intent, answer);
        // The Answer is returned only after Host has settled, so its success or code has been
        // filled by the services the intent started.
        host.settle();
        return answer;
    }

    /** Signs in as the sign-in screen does: a new account, and a first project if there is no hub. */
    protected Answer signIn(String email) {
        // The password is fixed for every account the tests create, so a later sign-in with the
        // stored password uses the same value.
        LoginForm form = new LoginForm(app.getResources(), email, "secret123", null, null);
        return send(AccountService.createLoginIntentWithOptions(app, form, true, false, true));
    }
}
