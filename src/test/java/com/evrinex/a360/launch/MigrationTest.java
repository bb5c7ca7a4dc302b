/*
 * Seeds the file table with two rows marked response_version 2: one for a file the server has, and
 * one for an id it lacks. It then launches with a device account. After the start, the application
 * must report the migration done, only the known file's row may be left, and that row must carry
 * response_version 3.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

/** Files stored by the older version are moved to the new storage at the start. */
public class MigrationTest extends LaunchTestBase {

    @Test
    public void oldFilesAreMigratedAndFilesTheServiceNoLongerHasAreDropped() {
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("veteran@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Old hub"), user, "Old work", 0);
        CloudStore.Item kept = store.putFile(store.items.get(project.rootFolderId), "kept.txt", "a".getBytes(), user.id);
        // The kept row gets the server file's id and hub. The second id exists nowhere at the
        // server, so the start should drop it.
        oldRow(kept.id, kept.hubId);
        oldRow("gone-file", kept.hubId);
        AccountHelper.addAccount(app, UserSession.getInstance(), "veteran@example.com", "secret123");

        assertEquals("MainPageActivity", launch().getClass().getSimpleName());
        assertTrue(((A360Application) app).isWip2MigrationCompleted());
        // The query asks for both ids. A count of 1 means the unknown row was dropped, and
        // moveToFirst then reads the kept row's version.
        Cursor rows = app.getContentResolver().query(FileEntity.contentUriWithoutHubFilter(), new String[]{"_id", "response_version"},
                "_id IN (?, ?)", new String[]{kept.id, "gone-file"}, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("3", rows.getString(1));
        rows.close();
    }

    private void oldRow(String id, String hubId) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("hub_id", hubId);
        row.put("name", id + ".txt");
        row.put("response_version", "2");
        app.getContentResolver().insert(FileEntity.contentUriWithoutHubFilter(), row);
    }
}
