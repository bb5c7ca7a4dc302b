/*
 * Walks one upload through failure and retry. Turning the drive preference on makes the drive
 * folder available, and a local file is written to app storage. The upload intent creates a
 * pending FileEntity row under the given id 42 before anything is sent. A server refusal leaves
 * that row marked failed. A retry built from the row's preUploadFileRequest replaces it with a
 * completed row under the server id and posts notification 42.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadFileServiceTest extends StandInFileTest {

    private int uploadStatus(String id) {
        // row returns null when no row matches, so this throws for a missing id.
        return row(FileEntity.class, FileEntity.CONTENT_URI, id).uploadStatus;
    }

    @Test
    public void fileIsUploadedIntoTheFolderAndAFailedUploadIsRetried() throws Exception {
        signIn("ann@example.com");
        CloudStore.Hub hub = server.store().hubs.values().iterator().next();
        // Turning the drive preference on stores the hub's drive folder row that row() reads
        // below.
        send(PreferenceService.createSetDrivePreferenceIntent(app, true));
        FolderEntity folder = row(FolderEntity.class, FolderEntity.CONTENT_URI, hub.driveFolderId);
        byte[] bytes = "a plain note".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getFilesDir(), "note.txt");
        Files.write(file.toPath(), bytes);

        // the row waits before the upload; the server refuses the first attempt and the row stays, marked failed
        Intent upload = UploadFileService.newUploadIntent(app, folder.getUploadFileAction(), hub.id, folder.id, file.getPath(),
                "note.txt", folder.entitySource, null, OPEN_IN_MAIN_PAGE, 42L, false, new UploadCallbackInfo());
        // The PENDING row already exists after the intent is built and before send, so
        // newUploadIntent writes it.
        assertEquals(UploadStatus.PENDING.getStatusCode(), uploadStatus("42"));
        // entitlementStatus 1 is the hub state this test uses to get the first attempt refused.
        hub.entitlementStatus = 1;
        send(upload);
        assertEquals(UploadStatus.FAILED.getStatusCode(), uploadStatus("42"));

        // retried from the row's stored request, as the uploads list does
        hub.entitlementStatus = 0;
        FileEntity failed = row(FileEntity.class, FileEntity.CONTENT_URI, "42");
        // The retry needs only the stored request; the path, folder and name are not given again.
        assertNotNull(send(UploadFileService.newUploadRequestIntent(app, failed.preUploadFileRequest, new UploadCallbackInfo())).success);
        CloudStore.Item uploaded = server.store().child(server.store().items.get(hub.driveFolderId), "note.txt");
        // Compared byte for byte with the blob the server keeps under the item's blobKey.
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
        // The row under local id 42 is gone once the upload completes; the file is found only by
        // its server id.
        assertEquals(null, row(FileEntity.class, FileEntity.CONTENT_URI, "42"));
        assertEquals(UploadStatus.COMPLETED.getStatusCode(), uploadStatus(uploaded.id));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the local id 42 that was passed to newUploadIntent.
        assertEquals(app.getString(SdkActions.upload_file_notification_translation_ready_title),
                shadowOf(shadowOf(notifications).getNotification(42)).getContentTitle());
    }
}
