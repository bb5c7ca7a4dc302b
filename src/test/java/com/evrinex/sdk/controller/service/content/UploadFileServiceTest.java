package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class UploadFileServiceTest extends StandInTest {

    static <T> T row(Context context, Class<T> type, android.net.Uri uri, String id) {
        Cursor c = context.getContentResolver().query(uri, null, "_id = ?", new String[]{id}, null);
        T entity = c.moveToFirst() ? BaseEntity.createFromCursor(type, c) : null;
        c.close();
        return entity;
    }

    private File localFile(String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void fileIsUploadedIntoTheFolderAndAFailedUploadIsRetried() throws Exception {
        signIn("ann@example.com");
        CloudStore.Hub hub = server.store().hubs.values().iterator().next();
        send(PreferenceService.createSetDrivePreferenceIntent(app, true));
        FolderEntity folder = row(app, FolderEntity.class, FolderEntity.CONTENT_URI, hub.driveFolderId);
        byte[] bytes = "a plain note".getBytes(StandardCharsets.UTF_8);
        File file = localFile("note.txt", bytes);
        OpenFileIntentData target = new OpenFileIntentData("com.evrinex.a360.ui.activities.main.MainPageActivity",
                "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA");

        // the server refuses the first attempt: the row stays, marked failed
        hub.entitlementStatus = 1;
        send(UploadFileService.newUploadIntent(app, folder.getUploadFileAction(), hub.id, folder.id, file.getPath(),
                "note.txt", EntitySource.Nitrogen, null, target, 42L, false, new UploadCallbackInfo()));
        FileEntity failed = row(app, FileEntity.class, FileEntity.CONTENT_URI, "42");
        assertEquals(UploadStatus.FAILED.getStatusCode(), (int) failed.uploadStatus);

        // retried from the row's stored request, as the uploads list does
        hub.entitlementStatus = 0;
        StandInTest.Answer answer = send(UploadFileService.newUploadRequestIntent(app, failed.preUploadFileRequest, new UploadCallbackInfo()));
        assertNotNull(answer.success);
        CloudStore.Item uploaded = server.store().child(server.store().items.get(hub.driveFolderId), "note.txt");
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
        assertEquals(null, row(app, FileEntity.class, FileEntity.CONTENT_URI, "42"));
        assertEquals(UploadStatus.COMPLETED.getStatusCode(), row(app, FileEntity.class, FileEntity.CONTENT_URI, uploaded.id).uploadStatus.intValue());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(42));
    }
}
