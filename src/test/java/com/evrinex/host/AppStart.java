/*
 * Starts the app once the way the system would, and also supplies helpers to the launch tests.
 * launchIntent picks the first intent from system properties, signIn drives the introduction and
 * login screens, and holdAccount seeds the server's store with an account. start runs these in
 * order around a CloudServer, prints what is showing and what was offered to other apps, and saves
 * a screenshot. The server is stopped in finally, so the port is freed even when a step throws.
 */
package com.evrinex.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.evrinex.a360.R;

import com.evrinex.stubs.server.CloudServer;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): starts the cloud-service stand-in on the port of the app's
 * api_host_url, launches the app as the system does, with the launcher intent, a link given as
 * -Dapp.url or a file shared from another app given as -Dapp.share, does the host's part, then
 * says which screen is showing and saves it as target/screen.png. With -Dapp.user (and
 * -Dapp.password) it first signs in from the introduction as a new user would, to an account the
 * stand-in holds with a hub and projects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = new CloudServer();
        // Integer.getInteger reads the app.port system property and falls back to 8080 when it is
        // unset or not a number.
        server.start(Integer.getInteger("app.port", 8080));
        try {
            Host host = new Host(app);
            Activity screen = host.start(launchIntent(app));
            String user = System.getProperty("app.user");
            // An empty app.user counts as unset, so the app stays on whatever screen the launch
            // showed.
            if (user != null && !user.isEmpty()) {
                // The account is created before signIn, so the server already knows the e-mail
                // when the login screen submits it.
                holdAccount(server.store(), user);
                screen = signIn(host, user, System.getProperty("app.password", "password"));
            }
            System.out.println("Showing: " + (screen == null ? "no screen" : screen.getClass().getName()));
            // Intents the app started that resolve to no activity of this package, such as a link
            // meant for a browser, collect here instead of running.
            for (Intent other : host.external) {
                System.out.println("Offered to another app: " + other);
            }
            // screenshot draws host.current(), so it is called only when a screen is showing.
            if (screen != null) {
                System.out.println("Screenshot: " + host.screenshot(new File("target/screen.png")).getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * What the service holds for the account before it signs in on this device: a hub with the
     * projects named by -Dapp.projects (comma-separated; two by default).
     */
    static void holdAccount(CloudStore store, String email) {
        // Holding the store's lock makes the user, hub and projects appear together to anyone else
        // locking the store.
        synchronized (store) {
            CloudStore.User user = store.createUser(email, null, null);
            CloudStore.Hub hub = store.createHub(user, user.firstName + "'s Team");
            // The default "North Span,South Span" makes two projects. A value like "A, B" is
            // trimmed to "A" and "B", and each project gets 0 as its last argument.
            for (String project : System.getProperty("app.projects", "North Span,South Span").split(",")) {
                store.createProject(hub, user, project.trim(), 0);
            }
        }
    }

    /** What a new user does on the introduction: taps Sign in, types the e-mail and password and signs in. */
    public static Activity signIn(Host host, String email, String password) {
        // Expects the introduction screen to be current; on any other screen findViewById returns
        // null and performClick throws.
        host.current().findViewById(R.id.activity_introduction_login).performClick();
        host.settle();
        // After settling, the current activity is the one the Sign in click started, which is
        // expected to hold the email and password fields.
        Activity login = host.current();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        host.settle();
        // Returns whatever shows once the sign-in has settled: the main page when it worked, or
        // still the login screen when it did not.
        return host.current();
    }

    public static Intent launchIntent(Application app) {
        String url = System.getProperty("app.url");
        String share = System.getProperty("app.share");
        // app.url wins over app.share, and both win over the launcher intent. Empty values count
        // as unset.
        if (url != null && !url.isEmpty()) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (share != null && !share.isEmpty()) {
            File file = new File(share).getAbsoluteFile();
            // The MIME type comes from the file's extension; for example "plan.pdf" gives "pdf"
            // and then "application/pdf". An extension the map does not know falls back to
            // application/octet-stream.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new Intent(Intent.ACTION_SEND).setType(type == null ? "application/octet-stream" : type)
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Setting the package makes Host.resolve look only among this app's launcher activities.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }
}
