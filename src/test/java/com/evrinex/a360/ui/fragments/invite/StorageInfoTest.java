package com.evrinex.a360.ui.fragments.invite;

import static com.evrinex.a360.ui.activities.main.MainPageTest.shows;
import static com.evrinex.a360.ui.activities.main.MainPageTest.tap;
import static com.evrinex.a360.ui.activities.main.MainPageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.MainPageTest;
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

/** The info panel's actions on a file from the main page, and an external storage site connected and removed. */
@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {

    /**
     * JUnit makes a new test object for every test, so each test gets its own server, started in
     * signIn and stopped in stop.
     */
    private final CloudServer server = new CloudServer();
    private CloudStore store;
    private CloudStore.Item folder;
    private CloudStore.Project project;
    private Host host;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port is the text after the last colon of the configured API host URL, because the
        // greedy pattern removes everything up to that colon; this points the app's requests at
        // this server.
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        folder = store.items.get(project.rootFolderId);
        store.putFile(folder, "deck.dwg", "deck plan".getBytes(), user.id);
        // The config is set before the app starts, so every config the app fetches already lists
        // dwg.
        store.setConfig("supported_non_model_extensions", java.util.Arrays.asList("dwg"));
        host = new Host(app);
        host.start(AppStart.launchIntent(app));
        // AppStart.signIn returns the activity reached after signing in, and every test uses it as
        // the main page.
        main = AppStart.signIn(host, "ann.lee@example.com", "secret123");
    }

    private void openFileInfo() throws InterruptedException {
        tap(main, "North Span");
        MainPageTest.showing(host, "deck.dwg");
        tapInRow("deck.dwg", R.id.component_storage_file_cell_info);
    }

    @After
    public void stop() {
        server.stop();
        // Ending the host process after the server stops keeps one test's app state out of the
        // next test.
        Host.endProcess();
    }

    @Test
    public void infoPanelShowsAFileAndDeletesItAfterConfirmation() throws Exception {
        openFileInfo();
        String panel = texts(main.findViewById(R.id.fragment_info_panel));
        assertTrue(panel, shows(main, StorageInfoFragment.class) && panel.contains("DWG") && panel.contains("North Span"));

        tap(main, "Delete");
        host.settle();
        // button1 is the dialog's positive button; clicking it confirms the delete, after which
        // the folder no longer holds the file.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle();
        assertNull(store.child(folder, "deck.dwg"));
        // the panel closes; the main page stays, its list without the file
        com.evrinex.a360.actions.FileOpenerTest.settleRows(host);
        slide();
        assertTrue(host.current() == main && !main.isFinishing() && !main.findViewById(R.id.fragment_info_panel).isShown()
                && main.findViewById(R.id.component_storage_file_cell) == null);
    }

    @Test
    public void permalinkIsSharedThroughTheSystemSheet() throws Exception {
        openFileInfo();
        main.findViewById(R.id.info_page_actions_share_link).performClick();
        host.settle();
        // The share action leaves a chooser as the latest external intent; the actual send intent
        // is its EXTRA_INTENT, whose text must contain the file's id.
        android.content.Intent chooser = host.external.get(host.external.size() - 1);
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains(store.child(folder, "deck.dwg").id));
    }

    @Test
    public void publicLinkIsSwitchedOnDownloadableAndOff() throws Exception {
        openFileInfo();
        tap(main, main.getString(R.string.info_panel_overview_public_link_title));
        host.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Switch share = dialog.findViewById(R.id.fragment_public_link_enable_switch);
        String fileId = store.child(folder, "deck.dwg").id;
        CloudStore.PublicLink link = store.linkOfFile(fileId);
        // Opening the dialog must already have created the link: the switch starts on, the store's
        // link is enabled and downloadable, and the shown URL contains the link's id.
        assertTrue(share.isChecked() && link.enabled && link.downloadable);
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.fragment_public_link_url_text_view)).getText().toString().contains(link.id));

        share.setChecked(false);
        host.settle();
        // Switching off is accepted whether the store deletes the link or only disables it.
        assertTrue(store.linkOfFile(fileId) == null || !store.linkOfFile(fileId).enabled);
        share.setChecked(true);
        host.settle();
        // Switching on again must re-enable the link and leave the switch enabled for further use.
        assertTrue(store.linkOfFile(fileId).enabled && share.isEnabled());
        // the link and its copy button show again
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.fragment_public_link_url_container).getVisibility());
    }

    @Test
    public void inviteToTheProjectRefusesAnInvalidEmail() throws Exception {
        // The project row's own info button opens the project's panel, whose invite action shows
        // the dialog.
        MainPageTest.showing(host, "North Span");
        tapInRow("North Span", R.id.component_storage_folder_cell_info);
        tap(main, main.getString(R.string.info_panel_overview_invite_to_project_title));
        host.settle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText email = dialog.findViewById(R.id.invite_to_project_email_edit_text);
        email.setText("bob.at.example");
        // An address without an at sign keeps the positive button disabled. The valid address then
        // allows the click, after which the store must list the user with that email among the
        // project's members and the dialog must be closed.
        assertTrue(!dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        email.setText("bob@example.com");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(project.members.containsKey(store.userByEmail("bob@example.com").id) && !dialog.isShowing());
    }

    @Test
    public void fileIsDownloadedToTheDeviceAndOpenedInAnotherApp() throws Exception {
        // The storage permission is granted up front, so the download action needs no permission
        // prompt.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system's download ids start at 1 (0 is the app's "none"); Robolectric's start at 0
        android.app.DownloadManager downloads = (android.app.DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // A dummy request uses up Robolectric's id 0, so the file's download gets id 1, as it
        // would on a device.
        downloads.remove(downloads.enqueue(new android.app.DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/"))));
        openFileInfo();

        // downloaded to the device: the system's download manager keeps it, nothing opens it
        main.findViewById(R.id.info_page_actions_download).performClick();
        host.settle();
        assertTrue(main.getString(R.string.info_panel_downloading_file_download_process).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // completeDownloads finishes the queued request. The file must then be in the app's
        // external Downloads directory with the server's bytes, and the main page must still be on
        // top.
        host.completeDownloads();
        java.io.File downloaded = new java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "deck.dwg");
        assertTrue(new String(java.nio.file.Files.readAllBytes(downloaded.toPath())).equals("deck plan") && host.current() == main);
        downloaded.delete();

        main.findViewById(R.id.info_page_actions_open_in).performClick();
        host.settle();
        // The open-in action also downloads first; once the download completes, the activity on
        // top must carry an ACTION_VIEW whose data path is a file holding the server's bytes.
        host.completeDownloads();
        // the app's own upload screen takes a file viewed from anywhere, so the system's choice lands there here
        android.content.Intent view = host.current().getIntent();
        assertTrue(view.toString(), android.content.Intent.ACTION_VIEW.equals(view.getAction()));
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath())).equals("deck plan"));
    }

    @Test
    public void externalSiteIsConnectedSignedInBrowsedAndRemoved() throws Exception {
        ((com.evrinex.a360.ui.components.drawer.NavigationMenuView) main.findViewById(R.id.activity_main_container))
                .openDrawer(main.findViewById(R.id.activity_main_sliding_menu), false);
        host.settle();
        tap(main, "Cloud storage");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.settle();
        tap(main, main.getString(R.string.buzzsaw));
        host.settle();
        Activity login = host.current();
        ((android.widget.EditText) login.findViewById(R.id.buzzsaw_login_site)).setText("harbour");
        ((android.widget.EditText) login.findViewById(R.id.buzzsaw_login_user)).setText("ann@harbour.example");
        ((android.widget.EditText) login.findViewById(R.id.buzzsaw_login_password)).setText("pier42");
        login.findViewById(R.id.buzzsaw_login_button).performClick();
        host.settle();
        CloudStore.ExternalSite site = store.externalSites.values().iterator().next();
        // A folder is added under the site's root after connecting, and one second of idle lets
        // the main page show the site's row and then, once opened, its folder.
        store.newFolder(store.items.get(site.rootFolderId), "Moorings", null, null, null, 3);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(MainPageTest.showing(host, "harbour").contains("harbour"));
        // slide plays frames so the drawer finishes moving before the site row is tapped.
        slide();
        tap(main, "harbour");
        assertTrue(MainPageTest.showing(host, "Moorings").contains("Moorings"));
        main.onBackPressed();
        host.settle();

        // the site's root folder: its info panel tells the site's user and disconnects it, removing the site
        tapInRow("harbour", R.id.component_storage_folder_cell_info);
        assertTrue(texts(main.findViewById(R.id.fragment_info_panel)).contains("ann@harbour.example"));
        main.findViewById(R.id.info_page_actions_disconnect).performClick();
        // button1 confirms the disconnect; afterwards the listing must still show the project but
        // not the site.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        slide();
        String left = MainPageTest.showing(host, "North Span");
        assertTrue(left, !left.contains("harbour") && left.contains("North Span"));
    }

    /** Taps the view with the id in the row that shows the text, and lets the panel slide in. */
    private void tapInRow(String text, int id) {
        View row = MainPageTest.find(main.getWindow().getDecorView(), text);
        // Climbs parents from the view showing the text until one contains the id, so the button
        // found belongs to that text's row and not to another row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        slide();
    }

    /** Lets the drawers slide to where they were sent: they move as the screen draws its frames. */
    private void slide() {
        // A one-pixel canvas is enough, because each draw is there to drive the frames and not to
        // produce pixels.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Forty frames 20 ms apart move the clock on by 800 ms, and each draw gives the drawers a
        // frame to move in.
        for (int frame = 0; frame < 40; frame++) {
            main.getWindow().getDecorView().draw(screen);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        host.settle();
    }
}
