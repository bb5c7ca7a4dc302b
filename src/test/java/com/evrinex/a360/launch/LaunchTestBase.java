/*
 * Base for the launch tests. Before each test it clears the process-wide UserSession, starts the
 * CloudServer on the port taken from api_host_url, and builds a Host for the application. After
 * each test it finishes every screen, stops the server and ends the process. Subclasses reach the
 * app only through launch(), open() and signIn(), which hand intents to host.start and return the
 * activity it reports.
 */
package com.evrinex.a360.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.a360.R;
import com.evrinex.host.AppStart;
import com.evrinex.host.Host;
import com.evrinex.sdk.UserSession;
import com.evrinex.stubs.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;

/** Jobs from the app's start: the stand-in on the port the app's settings name, the host, the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchTestBase {

    /**
     * One server per test instance. Its store is what subclasses fill before launching.
     */
    protected final CloudServer server = new CloudServer();
    protected Application app;
    protected Host host;

    @Before
    public void standIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the session is process-wide: a new process holds only what this test's storage holds
        UserSession session = UserSession.getInstance();
        session.accountInfo = null;
        session.analyticsId = null;
        session.cachedToken = null;
        session.setHub(null);
        // The greedy ".*:" drops everything up to the last colon, so an address ending in ":8080"
        // leaves "8080" for parseInt.
        int port = Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", ""));
        // other checkouts on this machine may hold the port for a while
        for (int tries = 0; ; tries++) {
            try {
                server.start(port);
                break;
            } catch (BindException busy) {
                // With 500 ms between tries, the bind is retried for about five minutes (601
                // waits). The BindException is thrown on the 602nd failure.
                if (tries > 600) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        host = new Host(app);
    }

    @After
    public void stop() {
        // the user leaves: the screens close, and their row loaders with them
        while (host.current() != null) {
            // Screens are finished one at a time with a settle after each until none is current,
            // and only then is the server stopped.
            host.current().finish();
            host.settle();
        }
        server.stop();
        Host.endProcess();
    }

    protected Activity launch() {
        return host.start(AppStart.launchIntent(app));
    }

    protected Activity open(String link) {
        return host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Launches first, so the sign-in flow starts from whatever screen a fresh start shows.
     */
    protected Activity signIn(String email, String password) {
        launch();
        return AppStart.signIn(host, email, password);
    }
}
