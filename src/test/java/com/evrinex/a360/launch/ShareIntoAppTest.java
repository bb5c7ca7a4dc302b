package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J09: a file another app shares reaches the upload flow through the launcher's subclass. */
public class ShareIntoAppTest extends LaunchTestBase {

    @Test
    public void sharedFileReachesTheUploadScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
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
    }
}
