/*
 * Writes a text file to the app's external files folder, and with a device account present sends
 * it in an ACTION_SEND intent. It then waits while NewContentLauncher reads the file. The upload
 * screen that follows must carry the file's name. The test taps the project and then its folder in
 * that screen's list and presses select, after which the server's folder must hold a child with
 * the written bytes.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.MainPageTest;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A file another app shares reaches the upload flow through the launcher's subclass and is uploaded into the folder the user taps to. */
public class ShareIntoAppTest extends LaunchTestBase {

    @Test
    public void sharedFileIsUploadedIntoTheProjectFolderTappedTo() throws Exception {
        // Both storage permissions are granted before the share intent is started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("sharer@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        // A folder inside the project's root. The upload must land here rather than in the root.
        CloudStore.Item pours = store.newFolder(store.items.get(project.rootFolderId), "Pours", null, null, user.id, 1);
        AccountHelper.addAccount(app, UserSession.getInstance(), "sharer@example.com", "secret123");
        File notes = new File(app.getExternalFilesDir(null), "site notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "level 2".getBytes());

        host.start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes)));
        // the launcher reads the file on a background task, as on a device
        for (int wait = 0; wait < 250 && host.current().getClass().getSimpleName().equals("NewContentLauncher"); wait++) {
            Thread.sleep(20);
            host.settle();
        }
        Activity upload = host.current();
        assertEquals("NewContentUploadFileActivity", upload.getClass().getSimpleName());
        assertEquals("site notes.txt", upload.getIntent().getStringExtra("com.evrinex.a360.ui.activities.newContent.INTENT_EXTRA_FILE_NAME"));

        // the hub's projects, then the project's folders, opened as the user taps them
        MainPageTest.showing(host, "North Span");
        MainPageTest.tap(upload, "North Span");
        MainPageTest.showing(host, "Pours");
        MainPageTest.tap(upload, "Pours");
        FileOpenerTest.settleRows(host);
        upload.findViewById(R.id.fragment_new_content_storage_select).performClick();
        FileOpenerTest.settleRows(host);
        // The uploaded child is looked up by name under the folder, and its blob's bytes are
        // compared with what was written.
        assertEquals("level 2", new String(store.blobs.get(store.child(pours, "site notes.txt").blobKey).bytes));
    }
}
