/*
 * Signs into a stub server whose user has two hubs, each with one project, and tests the main
 * page's drawer. A chosen tab must survive a restart, and picking a hub must swap the projects
 * shown. The static helpers walk the view tree (find, tap, texts) or the fragment tree (shows) and
 * poll the screen (showing). Other test classes import them, so any change to their matching
 * affects those tests too.
 */
package com.evrinex.a360.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.drawer.NavigationMenuView;
import com.evrinex.a360.ui.fragments.connect.ConnectFragment;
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

import java.time.Duration;

/** The main page from the start: its drawer, its tabs and the hubs. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private final CloudServer server = new CloudServer();
    private Application app;
    private Host host;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is whatever follows the last colon of the configured API URL, so the app talks
        // to this stub.
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        store.createProject(store.createHub(user, "Harbour Lab"), user, "Quay Wall", 0);
        host = new Host(app);
        host.start(AppStart.launchIntent(app));
        main = AppStart.signIn(host, "ann.lee@example.com", "secret123");
    }

    @After
    public void stop() {
        server.stop();
        Host.endProcess();
    }

    @Test
    public void drawerTabIsShownAndRestoredOnTheNextStart() {
        openDrawer();
        tap(main, "Cloud storage");
        // Advancing the looper by a second lets the drawer close and the tab's fragment be
        // committed before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        assertTrue(shows(main, ConnectFragment.class));

        // Finishing the main page and starting again from the launch intent stands for a new
        // start; the same tab's fragment must then be shown.
        main.finish();
        host.settle();
        main = host.start(AppStart.launchIntent(app));
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        assertTrue(shows(main, ConnectFragment.class));
    }

    @Test
    public void hubsAreListedAndSwitchingShowsTheChosenHubsProjects() {
        String first = texts(main.getWindow().getDecorView());
        assertTrue(first, first.contains("North Span"));
        openDrawer();
        String drawer = texts(main.findViewById(R.id.activity_main_sliding_menu));
        assertTrue(drawer, drawer.contains("Bridge Works") && drawer.contains("Harbour Lab"));

        tap(main, "Harbour Lab");
        host.settle();
        // Choosing a hub can change the current activity, so it is read again before checking.
        main = host.current();
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Quay Wall") && !shown.contains("North Span"));
    }

    /**
     * Opens the drawer without animation so its entries are shown at once for find and texts.
     */
    private void openDrawer() {
        ((NavigationMenuView) main.findViewById(R.id.activity_main_container))
                .openDrawer(main.findViewById(R.id.activity_main_sliding_menu), false);
        host.settle();
    }

    /** Taps the view showing the text, as a finger would: the nearest clickable view takes it. */
    public static void tap(Activity activity, String text) {
        // find matches only a shown text view with exactly this text. The climb then stops at the
        // first ancestor with a click listener, such as a list row around its label.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first over the view tree, returning the first shown TextView whose text equals the
     * given one exactly, or null when none does.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when a visible fragment of the given class is anywhere in the activity's fragment tree,
     * child managers included.
     */
    public static boolean shows(Activity activity, Class<?> fragment) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), fragment);
    }

    private static boolean find(android.support.v4.app.FragmentManager manager, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            // Null entries are skipped, and a fragment that is not visible is not searched
            // further, so its children don't count.
            if (f != null && f.isVisible() && (fragment.isInstance(f) || find(f.getChildFragmentManager(), fragment))) {
                return true;
            }
        }
        return false;
    }

    /** Settles until the screen shows the text (cursor loaders answer from their own threads); gives all it shows. */
    public static String showing(Host host, String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            shown = texts(host.settle().current().getWindow().getDecorView());
        }
        return shown;
    }

    /** Every text the screen shows, one a line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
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
