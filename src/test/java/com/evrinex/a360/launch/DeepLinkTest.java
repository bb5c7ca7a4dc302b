/*
 * Opens links of the app's scheme through an ACTION_VIEW intent and checks where each query
 * parameter routes. The links cover a file or hub for a signed-in device, public links with or
 * without a password, a public viewer link needing no account, and an encoded outside url handed
 * to a chooser. The helpers build the server-side data each link names: fileOf finds or makes an
 * owner and project, share wraps a file in a public link, and signedIn puts an account on the
 * device. enterPassword answers the prompt that a protected link shows.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Links of the app's a360 scheme, as a browser or another app hands them on. */
public class DeepLinkTest extends LaunchTestBase {

    private CloudStore.Item fileOf(String email, String name) {
        CloudStore store = server.store();
        // The owner's user is reused when one exists, and otherwise created. Either way, every
        // share from one owner lands in that owner's first project.
        CloudStore.User owner = store.userByEmail(email) != null ? store.userByEmail(email) : store.createUser(email, null, null);
        // A hub and project are created only when the owner has none, so repeated calls put files
        // in the same project's root folder.
        CloudStore.Project project = store.projects.values().stream().filter(p -> p.ownerId.equals(owner.id)).findFirst()
                .orElseGet(() -> store.createProject(store.createHub(owner, "Owner's hub"), owner, "Shared", 0));
        return store.putFile(store.items.get(project.rootFolderId), name, "pixels".getBytes(), owner.id);
    }

    /** A user whose account the device holds, as after an earlier sign-in. */
    private CloudStore.User signedIn(String email) {
        // The account is registered on the device first, then the matching user is created at the
        // server. Hubs and files are attached to the returned user.
        AccountHelper.addAccount(app, UserSession.getInstance(), email, "secret123");
        return server.store().createUser(email, null, null);
    }

    /**
     * The tests pass 0 as expiresAt for links that open and a time already past for the one
     * reported expired. A null password leaves the link without a prompt.
     */
    private CloudStore.Item share(String linkId, String name, String password, long expiresAt) {
        CloudStore.Item file = fileOf("owner@example.com", name);
        CloudStore.PublicLink link = new CloudStore.PublicLink();
        link.id = linkId;
        link.fileId = file.id;
        link.enabled = true;
        link.downloadable = true;
        link.password = password;
        link.expiresAt = expiresAt;
        server.store().publicLinks.put(link.id, link);
        return file;
    }

    @Test
    public void fileLinkOpensThatFile() {
        signedIn("reader@example.com");
        CloudStore.Item file = fileOf("reader@example.com", "site photo.png");
        open("a360://open?file=" + file.id + "&hub=" + file.hubId);
        assertEquals("ImageViewerActivity", host.current().getClass().getSimpleName());
    }

    @Test
    public void hubLinkOpensTheMainPageInThatHub() {
        CloudStore.Hub other = server.store().createHub(signedIn("member@example.com"), "Second hub");
        Activity main = open("a360://open?hub=" + other.id);
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        // The hub id must reach both the main page's launch extras and the session's current hub.
        assertEquals(other.id, ((HubLaunchData) LaunchData.extractFromBundle(main.getIntent().getExtras())).hubId);
        assertEquals(other.id, UserSession.getInstance().getHub().id);
    }

    @Test
    public void publicLinkOpensTheFileAskingForItsPasswordWhenProtectedAndRefusingAWrongOne() {
        CloudStore.Item open = share("link0", "view.png", null, 0);
        open("a360://open?public=link0&hub=" + open.hubId);
        assertEquals("ImageViewerActivity", host.current().getClass().getSimpleName());
        // The first viewer is closed before the protected link is opened, so the final check of
        // host.current() can only be met by the second link.
        host.current().finish();
        host.settle();

        CloudStore.Item file = share("link1", "plan.png", "open-sesame", 0);
        // With protected=1 the app prompts for the password. After the wrong guess shows its
        // toast, the second enterPassword still finds a showing prompt.
        open("a360://open?public=link1&hub=" + file.hubId + "&protected=1");
        enterPassword("guess");
        assertEquals(app.getString(R.string.public_link_wrong_password_message), ShadowToast.getTextOfLatestToast());
        enterPassword("open-sesame");
        assertEquals("ImageViewerActivity", host.current().getClass().getSimpleName());
    }

    @Test
    public void publicLinkDownloadKeepsOneDialogWhenTheScreenTurns() {
        CloudStore.Item file = share("doc", "notes.pdf", null, 0);
        assertEquals("DownloadFileActivity", open("a360://open?public=doc&hub=" + file.hubId).getClass().getSimpleName());
        // Recreating the newest activity imitates the screen turning. Exactly one fragment after
        // settling means the dialog was restored, not added a second time.
        host.activities.get(host.activities.size() - 1).recreate();
        host.settle();
        FragmentActivity download = (FragmentActivity) host.current();
        assertEquals(1, download.getSupportFragmentManager().getFragments().size());
        // the restored dialog still ends its screen when it closes
        ((DialogFragment) download.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        host.settle();
        assertTrue(download.isFinishing());
    }

    @Test
    public void publicViewerLinkOpensTheModelWithoutSignInUnlessExpired() {
        // Translation status 1 marks the model ready to view. No account is added in this test, so
        // the viewer opens without sign-in.
        share("live", "bracket.ipt", null, 0).translationStatus = 1;
        // An expiry one second in the past makes this link expired. The app lands on the
        // introduction with the expired-file toast.
        share("old", "old.ipt", null, System.currentTimeMillis() - 1000);
        assertEquals("ViewerActivity", open("a360://open?viewer=live").getClass().getSimpleName());

        assertEquals("IntroductionActivity", open("a360://open?viewer=old").getClass().getSimpleName());
        assertEquals(app.getString(R.string.fetching_file_is_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalLinkIsOfferedToOtherApps() {
        // The url parameter is percent-encoded. The chooser's inner intent must carry it decoded,
        // and no screen of the app may stay open.
        open("a360://open?url=" + "https%3A%2F%2Fexample.com%2Fpage");
        Intent chooser = host.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/page", view.getDataString());
        assertEquals(null, host.current());
    }

    /**
     * Types into the latest dialog's PasswordText field and presses its positive button. It then
     * settles, so the app's check and any toast or new screen have happened before the caller
     * asserts.
     */
    private void enterPassword(String password) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.PasswordText)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
