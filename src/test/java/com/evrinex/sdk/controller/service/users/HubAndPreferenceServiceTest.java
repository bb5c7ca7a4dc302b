/*
 * Checks hub listing and the drive preference. A second hub of type 1 is added on the server and
 * listed first with the full-list flag, then with the default-only flag. The drive preference is
 * written to the server and to the session preferences, then read back after the server value is
 * cleared. After the default-only fetch, the session's hub must be the first hub created at
 * sign-in.
 */
package com.evrinex.sdk.controller.service.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class HubAndPreferenceServiceTest extends StandInTest {

    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void hubsListKeepsEveryHubAndDefaultHubKeepsOnlyTheDefaultOne() {
        signIn("ann@example.com");
        CloudStore store = server.store();
        CloudStore.Hub first = store.hubs.values().iterator().next();
        // createHub returns the new hub, so its type can be set to 1 directly.
        store.createHub(store.userByEmail("ann@example.com"), "Team hub").type = 1;

        send(HubService.getHubsIntent(app, false));
        // Both hubs are stored, along with a single user info row.
        assertEquals(2, rows(HubEntity.CONTENT_URI));
        assertEquals(1, rows(UserInfoEntity.CONTENT_URI));

        send(HubService.getHubsIntent(app, true));
        // The default-only fetch leaves one hub row, so the other hub's row is removed rather than
        // kept.
        assertEquals(1, rows(HubEntity.CONTENT_URI));
        assertEquals(first.id, session.getHub().id);
    }

    @Test
    public void drivePreferenceIsSetOnTheServerAndReadBack() {
        signIn("ann@example.com");
        CloudStore.Hub hub = server.store().hubs.values().iterator().next();

        send(PreferenceService.createSetDrivePreferenceIntent(app, true));
        // The server keeps the setting in a map, and any true value passes.
        assertTrue(hub.showDrive.containsValue(true));
        // The default is false, so only a written true passes.
        assertTrue(session.preferences.getBoolean(SdkActions.pref_show_a360_drive, false));
        // Turning the drive on also stores the hub's drive folder locally.
        Cursor drive = app.getContentResolver().query(FolderEntity.CONTENT_URI, null, "FolderEntity._id = ?", new String[]{hub.driveFolderId}, null);
        assertEquals(1, drive.getCount());
        drive.close();

        // With the server map cleared, the read is expected to return false.
        hub.showDrive.clear();
        send(PreferenceService.createGetDrivePreferenceIntent(app, true));
        // The default is true, so the assertion passes only if false was actually written.
        assertEquals(false, session.preferences.getBoolean(SdkActions.pref_show_a360_drive, true));
    }
}
