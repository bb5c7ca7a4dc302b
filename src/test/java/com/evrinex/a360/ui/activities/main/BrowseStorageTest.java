/*
 * Robolectric tests of browsing a project's folders from the main page. Before each test, a local
 * CloudServer starts and is seeded with one user, a hub, the project "North Span" and a small
 * folder tree. The app is then launched and signed in, so every test begins on the signed-in main
 * page. The tests tap rows by their text, drive menu items, dialogs and the info panel, and then
 * check both the screen and the server's store. After each test the server stops and the host
 * process ends, so no state carries into the next test.
 */
package com.evrinex.a360.ui.activities.main;

import static com.evrinex.a360.ui.activities.main.MainPageTest.shows;
import static com.evrinex.a360.ui.activities.main.MainPageTest.tap;
import static com.evrinex.a360.ui.activities.main.MainPageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.folderdialog.NewFolderDialogFragment;
import com.evrinex.a360.ui.fragments.home.ProjectHomeFragment;
import com.evrinex.a360.ui.fragments.invite.StorageInfoFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Browsing a hub's projects and folders from the main page, the info panel and deleting. */
@RunWith(RobolectricTestRunner.class)
public class BrowseStorageTest {

    /**
     * JUnit creates a new instance of the class for each test, so each test gets its own server
     * and store.
     */
    private final CloudServer server = new CloudServer();
    private CloudStore store;
    private CloudStore.Project project;
    private Host host;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server must listen on the port the app was built to call. The greedy pattern drops
        // everything up to the last colon of the configured URL, and parseInt needs the text that
        // is left to be a bare port number.
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        // The seeded tree is root → Drawings → Sections, plus root → Empty. Empty supplies the
        // empty-folder state and the delete case, and Sections gives a nested folder to open and
        // to lay out as a grid.
        CloudStore.Item drawings = store.newFolder(store.items.get(project.rootFolderId), "Drawings", null, null, user.id, 1);
        store.newFolder(drawings, "Sections", null, null, user.id, 1);
        store.newFolder(store.items.get(project.rootFolderId), "Empty", null, null, user.id, 1);
        host = new Host(app);
        host.start(AppStart.launchIntent(app));
        // The server must already be running at this point, because sign-in talks to it. The
        // activity that sign-in returns is the main page that every test drives.
        main = AppStart.signIn(host, "ann.lee@example.com", "secret123");
    }

    @After
    public void stop() {
        // The server is stopped before the host process ends.
        server.stop();
        Host.endProcess();
    }

    @Test
    public void projectFoldersOpenInListAndGridRefreshAndEmptyFolderOffersActions() throws Exception {
        // The project row opens the project's home fragment, which lists the root folder's
        // children.
        tap(main, "North Span");
        host.settle();
        assertTrue(shows(main, ProjectHomeFragment.class));
        String project = texts(main.getWindow().getDecorView());
        assertTrue(project, project.contains("Drawings") && project.contains("Empty"));

        tap(main, "Empty");
        // The returned screen text also serves as the assertion message, so a failure shows what
        // was on screen.
        String empty = MainPageTest.showing(host, main.getString(R.string.nodata_mydata_grid_empty_create_folder_here));
        assertTrue(empty, empty.contains(main.getString(R.string.nodata_mydata_grid_empty))
                && empty.contains(main.getString(R.string.nodata_mydata_grid_empty_create_folder_here)));
        tap(main, main.getString(R.string.nodata_mydata_grid_empty_create_folder_here));
        host.settle();
        // The dialog must carry the id of the open folder (Empty), not the project root, so that a
        // new folder is created where the user is.
        NewFolderDialogFragment dialog = (NewFolderDialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG");
        assertEquals(store.child(store.items.get(this.project.rootFolderId), "Empty").id,
                dialog.getArguments().getString("ARGS_FOLDER_ID"));
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        // The back-stack pop removes only the dialog. This back press then leaves Empty, returning
        // to the project root where Drawings is listed again.
        main.onBackPressed();
        String back = MainPageTest.showing(host, "Drawings");
        assertTrue(back, back.contains("Drawings"));

        tap(main, "Drawings");
        assertTrue(MainPageTest.showing(host, "Sections").contains("Sections"));

        // the menu offers only the style not shown
        assertTrue(offers(main, R.id.menu_action_switch_style_to_grid, R.id.menu_action_switch_style_to_list));
        // The style is kept on the application object, so the mode check reads it there, and
        // showsAsGrid checks that the layout followed.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_action_switch_style_to_grid);
        host.settle();
        assertTrue(((A360Application) main.getApplication()).isGridViewMode());
        assertTrue(showsAsGrid("Sections"));
        assertTrue(offers(main, R.id.menu_action_switch_style_to_list, R.id.menu_action_switch_style_to_grid));
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_action_switch_style_to_list);
        host.settle();
        // After switching back, both the stored mode and the layout must be list again.
        assertFalse(((A360Application) main.getApplication()).isGridViewMode() || showsAsGrid("Sections"));

        // The folder is added straight into the store, so the app can only show it after a
        // refresh. Passing null as the owner leaves the folder without a user.
        store.newFolder(store.child(store.items.get(this.project.rootFolderId), "Drawings"), "Elevations", null, null, null, 1);
        // The result is true only if a SwipeRefreshLayout on screen was found and triggered.
        assertTrue(pullToRefresh(main.getWindow().getDecorView()));
        assertTrue(MainPageTest.showing(host, "Elevations").contains("Elevations"));
    }

    @Test
    public void folderIsCreatedWithTheAddButtonInAProjectAndAnEmptyNameIsRefused() throws Exception {
        tap(main, "North Span");
        assertTrue(MainPageTest.showing(host, "Empty").contains("Empty"));
        // This is the add button's create-folder entry, and it opens the name dialog.
        main.findViewById(R.id.new_content_item_create_folder).performClick();
        host.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = (TextView) dialog.findViewById(R.id.edit_text);
        View create = dialog.findViewById(android.R.id.button1);
        // A name of only spaces must keep Create disabled, so blank names are trimmed before the
        // check.
        name.setText("  ");
        assertFalse(create.isEnabled());
        name.setText("Pour records");
        create.performClick();
        assertTrue(MainPageTest.showing(host, "Pour records").contains("Pour records"));
        // The store confirms that the new item sits under the project root and is a folder, not a
        // file.
        assertTrue(store.child(store.items.get(project.rootFolderId), "Pour records").folder);
    }

    @Test
    public void infoPanelShowsAFolder() throws Exception {
        tap(main, "North Span");
        assertTrue(MainPageTest.showing(host, "Drawings").contains("Drawings"));

        // This is the folder row's own info button. tapInRow also plays the panel's slide-in
        // frames so the panel's text can be read.
        tapInRow("Drawings", R.id.component_storage_folder_cell_info);
        String folder = texts(main.findViewById(R.id.fragment_info_panel));
        assertTrue(folder, shows(main, StorageInfoFragment.class) && folder.contains("Folder") && folder.contains("North Span"));
        // a folder has none of a file's actions
        assertFalse(folder, folder.contains("Download") || folder.contains("Open in") || folder.contains("Share link"));
    }

    @Test
    public void folderIsDeletedAfterConfirmation() throws Exception {
        tap(main, "North Span");
        assertTrue(MainPageTest.showing(host, "Empty").contains("Empty"));
        tapInRow("Empty", R.id.component_storage_folder_cell_info);
        tap(main, "Delete");
        host.settle();

        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle();
        // child returns null once the folder is gone from the root.
        assertTrue(store.child(store.items.get(project.rootFolderId), "Empty") == null);
        // the panel closes; the main page stays, its list without the folder
        com.evrinex.a360.actions.FileOpenerTest.settleRows(host);
        // Deleting must not finish the main activity or leave another activity on top of it.
        assertTrue(host.current() == main && !main.isFinishing());
        String left = MainPageTest.showing(host, "Drawings");
        assertFalse(left, left.contains("Empty"));
    }

    /** Taps the view with the id in the row that shows the text, and settles. */
    private void tapInRow(String text, int id) {
        // The climb goes up from the matched text view to the first ancestor that holds the id.
        // Each row's own button is found this way, rather than the first such id anywhere on
        // screen.
        View row = MainPageTest.find(main.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        // the panel slides in, frame by frame as the screen draws
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Forty rounds of a draw plus 20 ms of main-looper time give 800 ms of animation. A 1×1
        // canvas is enough, because only the draw passes matter, not the pixels.
        for (int frame = 0; frame < 40; frame++) {
            main.getWindow().getDecorView().draw(screen);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        host.settle();
    }

    /** Whether the options menu shows the one view-style item and hides the other. */
    private static boolean offers(Activity activity, int shown, int hidden) {
        // The options menu belongs to the toolbar that carries the appcompat action-bar id.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // Both items must exist in the menu, or findItem returns null and the call throws.
        return menu.findItem(shown).isVisible() && !menu.findItem(hidden).isVisible();
    }

    /** Whether the row that shows the text is a grid cell (its picture above its name) in a grid of several columns. */
    private boolean showsAsGrid(String text) {
        View cell = MainPageTest.find(main.getWindow().getDecorView(), text);
        // The climb stops at the folder cell's root view, then continues up to the enclosing
        // GridView.
        while (cell.getId() != R.id.component_storage_folder_cell) {
            cell = (View) cell.getParent();
        }
        View grid = cell;
        while (!(grid instanceof android.widget.GridView)) {
            grid = (View) grid.getParent();
        }
        // A grid cell stacks its picture above its name, which makes it vertical. The column count
        // comes from GridView's private mRequestedNumColumns field, so more than 1 means a real
        // grid and not a one-column list.
        return ((android.widget.LinearLayout) cell).getOrientation() == android.widget.LinearLayout.VERTICAL
                && ReflectionHelpers.<Integer>getField(grid, "mRequestedNumColumns") > 1;
    }

    private static boolean pullToRefresh(View view) {
        // The search is depth-first and stops at the first SwipeRefreshLayout that is shown. It
        // calls the layout's listener directly instead of faking a drag gesture, and returns false
        // when no such layout is found.
        if (view instanceof SwipeRefreshLayout && view.isShown()) {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pullToRefresh(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
