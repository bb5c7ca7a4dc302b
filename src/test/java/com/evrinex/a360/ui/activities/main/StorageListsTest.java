/*
 * Covers the main page's lists reached through the drawer tabs and from the North Span project:
 * recent and offline after a file is opened, uploads with a failed retry and a cancelled waiting
 * entry, empty-folder placeholders offline and online, the project feed and wiki, and search.
 * Setup seeds Drawings with Sections inside, two small PDF files and one wiki page. It then signs
 * in and opens the project, waiting until both files are listed. Tests drive the screen through
 * MainPageTest's tap and showing and read results from the stub store.
 */
package com.evrinex.a360.ui.activities.main;

import static com.evrinex.a360.ui.activities.main.MainPageTest.showing;
import static com.evrinex.a360.ui.activities.main.MainPageTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;
import com.evrinex.a360.ui.components.drawer.NavigationMenuView;
import com.evrinex.host.AppStart;
import com.evrinex.host.Host;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudServer;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The storage lists of the main page: recent, offline, uploads, a project's wiki, search. */
@RunWith(RobolectricTestRunner.class)
public class StorageListsTest {

    private final CloudServer server = new CloudServer();
    private CloudStore store;
    /**
     * Kept so tests can reach the project's root folder through deck.parentId.
     */
    private CloudStore.Item deck;
    private Host host;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        // Drawings is created in the root and Sections inside it, leaving Sections empty for the
        // placeholder tests.
        store.newFolder(store.newFolder(store.items.get(project.rootFolderId), "Drawings", null, null, user.id, 1), "Sections", null, null, user.id, 1);
        deck = store.putFile(store.items.get(project.rootFolderId), "Deck.pdf", "%PDF-1.4".getBytes(), user.id);
        store.putFile(store.items.get(project.rootFolderId), "Pier.pdf", "%PDF-1.4".getBytes(), user.id);
        store.addWiki(project.id, user.id, "Site rules", "<p>Hard hats on</p>");
        host = new Host(app);
        host.start(AppStart.launchIntent(app));
        main = AppStart.signIn(host, "ann.lee@example.com", "secret123");
        tap(main, "North Span");
        // Waiting for Pier.pdf, the second file stored, makes sure the list has loaded; the check
        // then confirms Deck.pdf is listed too.
        assertTrue(showing(host, "Pier.pdf").contains("Deck.pdf"));
    }

    @After
    public void stop() {
        server.stop();
        Host.endProcess();
    }

    @Test
    public void anOpenedFileIsRecentAndItsDownloadOffline() throws Exception {
        // Granted up front so no permission request interrupts the download that the tap starts.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(main, "Deck.pdf");
        // the download opens it in another app
        com.evrinex.a360.actions.FileOpenerTest.downloadAndOpen(host, main);
        // The opened file leaves the app, so another screen is current; finishing it returns to
        // the main page.
        assertTrue(host.current() != main);
        host.current().finish();
        host.settle();

        openTab(NavigationTab.Recent);
        String recent = showing(host, "Deck.pdf");
        // Only the opened file is recent and offline; Pier.pdf was never opened and must be absent
        // from both lists.
        assertTrue(recent, recent.contains("Deck.pdf") && !recent.contains("Pier.pdf"));
        openTab(NavigationTab.Offline);
        String offline = showing(host, "Deck.pdf");
        assertTrue(offline, offline.contains("Deck.pdf") && !offline.contains("Pier.pdf"));
    }

    @Test
    public void failedUploadIsRetriedFromTheUploadsListAndAWaitingOneCancelled() throws Exception {
        // "upload here" in an empty folder, a file picked in another app; the suspended hub refuses it once
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        // A fake picker is registered for the GET_CONTENT intent so the app finds something to
        // start; its result is delivered by hand below.
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "Picker";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).addCategory(Intent.CATEGORY_DEFAULT), picker);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picked file lives in the app's cache; its bytes are compared with the stored blob
        // after the retry.
        java.io.File plan = new java.io.File(main.getCacheDir(), "Plan.pdf");
        java.nio.file.Files.write(plan.toPath(), "%PDF plan".getBytes());
        CloudStore.Item sections = store.child(store.child(store.items.get(deck.parentId), "Drawings"), "Sections");
        // The hub's entitlementStatus is 1 for the first upload and set back to 0 before the
        // retry; the uploads list must show the failed status in between.
        store.hubs.values().iterator().next().entitlementStatus = 1;
        tap(main, "Drawings");
        showing(host, "Sections");
        tap(main, "Sections");
        showing(host, main.getString(R.string.nodata_mydata_grid_empty_upload_here));
        tap(main, main.getString(R.string.nodata_mydata_grid_empty_upload_here));
        host.settle();
        // The result goes to the last intent in host.external, the picker request, and carries the
        // file's URI.
        shadowOf(host.current()).receiveResult(host.external.get(host.external.size() - 1),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        // the file is read on a thread of its own; then the upload starts and its screens close
        for (int i = 0; i < 500 && host.current() != main; i++) {
            Thread.sleep(20);
            host.settle();
        }
        // Nothing was stored for Plan.pdf, since the first try failed.
        assertTrue(store.child(sections, "Plan.pdf") == null);

        // A second upload is inserted straight into the content provider, so the list shows it as
        // pending next to the failed one.
        FileEntity waiting = FileEntity.newUploadFileInstance("101", "/sdcard/Survey.pdf", "Survey.pdf", null);
        main.getContentResolver().insert(FileEntity.CONTENT_URI, waiting.toContentValues());
        openTab(NavigationTab.Uploads);
        String uploads = showing(host, "Plan.pdf");
        assertTrue(uploads, uploads.contains("Survey.pdf") && uploads.contains(main.getString(R.string.uploads_status_pending))
                && uploads.contains(main.getString(R.string.uploads_status_failed)) && !uploads.contains("Deck.pdf"));

        store.hubs.values().iterator().next().entitlementStatus = 0;
        // With the hub allowed again, the retry uploads the same bytes. showing with "-" only
        // polls until some shown text contains a hyphen or the tries run out, giving the upload
        // time to finish.
        tapInRow("Plan.pdf", R.id.component_storage_file_cell_retry);
        showing(host, "-");
        assertTrue(java.util.Arrays.equals("%PDF plan".getBytes(), store.blobs.get(store.child(sections, "Plan.pdf").blobKey).bytes));
        // Cancelling asks for confirmation; button1 confirms, and the row must then disappear.
        tapInRow("Survey.pdf", R.id.component_storage_file_cell_cancel);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle();
        String left = showing(host, "-");
        assertTrue(left, !left.contains("Survey.pdf"));
    }

    @Test
    public void emptyStatesOfferHelpARetryOfflineAndAnUpload() throws Exception {
        // The current network info is kept so it can be restored after the offline part.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        tap(main, "Drawings");
        showing(host, "Sections");
        // With no active network, the empty folder offers the how-to-upload link and a Retry.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(main, "Sections");
        showing(host, main.getString(R.string.uploads_no_uploads_how_do_i_upload));
        tap(main, main.getString(R.string.uploads_no_uploads_how_do_i_upload));
        host.settle();
        assertTrue(host.current() instanceof com.evrinex.a360.ui.activities.viewpager.HowToUploadActivity);
        host.current().finish();
        host.settle();

        // back online, the retry loads what the folder has by then
        shadowOf(network).setActiveNetworkInfo(online);
        // The folder is added while the app is offline, so finding Cuts proves the Retry loaded
        // fresh contents.
        store.newFolder(store.child(store.child(store.items.get(deck.parentId), "Drawings"), "Sections"), "Cuts", null, null, null, 1);
        tap(main, "Retry");
        assertTrue(showing(host, "Cuts").contains("Cuts"));

        openTab(NavigationTab.Uploads);
        showing(host, main.getString(R.string.uploads_no_uploads_upload_now));
        tap(main, main.getString(R.string.uploads_no_uploads_upload_now));
        host.settle();
        // the file picker screen starts, and with no app to pick files says so
        assertTrue(main.getString(R.string.create_content_no_file_application_found).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void projectWikiListsItsPagesAndOpensOne() throws Exception {
        // the page's card in the project's feed shows it as plain text
        tap(main, "Activity");
        // The looper is advanced a second so the feed can load before polling.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String feed = showing(host, "Hard hats on");
        // The card must show the page's text without its markup.
        assertTrue(feed, feed.contains("Hard hats on") && !feed.contains("<p>"));
        tap(main, "Wiki");
        assertTrue(showing(host, "Site rules").contains("Site rules"));
        tap(main, "Site rules");
        host.settle();
        Activity page = host.current();
        // The page must open in its own web page activity, still running and titled with the page
        // name.
        assertTrue(page instanceof WikiWebPageActivity && !page.isFinishing() && "Site rules".contentEquals(page.getTitle()));
        android.webkit.WebView web = page.findViewById(R.id.base_web_page_web_view);
        // the web view loads the page's link without the user's token, and shows its content
        assertTrue(host.browse(web, null).contains("<p>Hard hats on</p>"));
    }

    @Test
    public void searchShowsResultsAndAFoundFolderOpensOnTheMainPage() throws Exception {
        // The search button starts a separate search activity; the query is submitted through its
        // SearchView as if typed and confirmed.
        main.findViewById(R.id.menu_action_search_button).performClick();
        host.settle();
        Activity search = host.current();
        assertTrue(search.toString(), search instanceof SearchStorageActivity);
        searchView(search.getWindow().getDecorView()).setQuery("Draw", true);
        String found = showing(host, "Drawings");
        // Only the folder matches "Draw", so the files must not be listed.
        assertTrue(found, found.contains("Drawings") && !found.contains("Pier.pdf"));

        tap(search, "Drawings");
        host.settle();
        // the main page starts again, in the found folder
        assertTrue(host.current() instanceof MainPageActivity && host.current() != main);
        // Sections shown and the root's files absent means the found folder opened, not the
        // project root.
        String opened = showing(host, "Sections");
        assertTrue(opened, opened.contains("Sections") && !opened.contains("Pier.pdf"));
    }

    /**
     * Depth-first search for the first support SearchView in the tree, or null when there is none.
     */
    private static android.support.v7.widget.SearchView searchView(View view) {
        if (view instanceof android.support.v7.widget.SearchView) {
            return (android.support.v7.widget.SearchView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.support.v7.widget.SearchView found = searchView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Climbs from the text view until an ancestor contains the id, then clicks that row's button
     * and settles, with no animation frames.
     */
    private void tapInRow(String text, int id) {
        View row = MainPageTest.find(main.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        host.settle();
    }

    /**
     * Opens the drawer and scrolls the action list to the tab's ordinal so its entry is laid out,
     * which needs NavigationTab's order to match the list. It then taps the tab's title and
     * advances the looper a second. main is read again because the switch can leave another
     * activity current.
     */
    private void openTab(NavigationTab tab) {
        ((NavigationMenuView) main.findViewById(R.id.activity_main_container))
                .openDrawer(main.findViewById(R.id.activity_main_sliding_menu), false);
        ((android.widget.ListView) main.findViewById(R.id.component_navigation_menu_actions_list)).setSelection(tab.ordinal());
        host.settle();
        tap(main, main.getString(tab.titleResId));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.settle();
        main = host.current();
    }
}
