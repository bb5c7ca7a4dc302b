/*
 * Drives a first run end to end under Robolectric. Before each test a CloudServer listens on the
 * port taken from api_host_url and a Host wraps the application, and both are stopped afterwards.
 * The test seeds one user, one hub and two projects, and expects the introduction screen on
 * launch. It then signs in and looks for the names among all visible texts of the main page and
 * its opened drawer.
 */
package com.evrinex.a360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.ui.components.drawer.NavigationMenuView;
import com.evrinex.host.AppStart;
import com.evrinex.host.Host;
import com.evrinex.stubs.server.CloudServer;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final CloudServer server = new CloudServer();
    private Application app;
    private Host host;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's own settings name the stand-in's address (api_host_url, the configuration urls)
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        host = new Host(app);
    }

    @After
    public void stop() {
        server.stop();
        Host.endProcess();
    }

    @Test
    public void newUserPassesTheIntroductionSignsInAndSeesHubsAndProjects() throws Exception {
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("new.user@example.com", null, null);
        CloudStore.Hub hub = store.createHub(user, "Bridge Works");
        store.createProject(hub, user, "North Span", 0);
        store.createProject(hub, user, "South Span", 0);

        Activity intro = host.start(AppStart.launchIntent(app));
        assertEquals("IntroductionActivity", intro.getClass().getSimpleName());

        Activity main = AppStart.signIn(host, "new.user@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        String shown = texts(main.getWindow().getDecorView());
        // Passing the whole screen text as the message shows what was visible when a name is
        // missing.
        assertTrue(shown, shown.contains("North Span"));
        assertTrue(shown, shown.contains("South Span"));

        // the hubs are in the drawer
        ((NavigationMenuView) main.findViewById(R.id.activity_main_container))
                .openDrawer(main.findViewById(R.id.activity_main_sliding_menu), false);
        host.settle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Bridge Works"));
    }

    /** Every text the screen shows, one a line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // isShown is false if this view or any ancestor is not visible, so hidden panels add
        // nothing. Texts come depth first, with a parent before its children, in child order.
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
