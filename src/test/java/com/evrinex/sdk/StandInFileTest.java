/*
 * Gives file tests two steps on top of StandInTest. upload signs in, turns on the drive preference
 * and sends the upload service a real local file for the hub's drive folder. translatedSheet then
 * finishes translation in the server store and fetches the file information and manifest, so the
 * app holds the file and sheet rows. Each step goes through the app's own services with send, so
 * tests read what those services wrote.
 */
package com.evrinex.sdk;

import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.stubs.server.CloudStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * StandInTest for the jobs on a file: the signed-in user uploads it into the hub's drive the way
 * the upload screen does, so the stand-in holds it and the app has its row.
 */
public abstract class StandInFileTest extends StandInTest {

    /** Where the upload notification opens the file, as the upload screen passes it. */
    protected static final OpenFileIntentData OPEN_IN_MAIN_PAGE = new OpenFileIntentData(
            "com.evrinex.a360.ui.activities.main.MainPageActivity", "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA");

    /**
     * The server's drive folder, set by each upload call and null until the first one.
     */
    protected CloudStore.Item drive;

    /** The row of the given id, or null. */
    protected <T> T row(Class<T> type, Uri uri, String id) {
        return BaseEntity.queryEntityById(type, uri, app.getContentResolver(), id);
    }

    /** Signs in and uploads a file of these bytes into the drive under notification id 7. */
    protected CloudStore.Item upload(String name, byte[] bytes, UploadCallbackInfo checks) throws IOException {
        signIn("ann@example.com");
        send(PreferenceService.createSetDrivePreferenceIntent(app, true));
        // Takes the drive of the first hub that the store's map yields.
        drive = server.store().items.get(server.store().hubs.values().iterator().next().driveFolderId);
        FolderEntity folder = row(FolderEntity.class, FolderEntity.CONTENT_URI, drive.id);
        File local = new File(app.getFilesDir(), name);
        Files.write(local.toPath(), bytes);
        // The folder's upload action and entity source come from its stored row, so the request
        // matches what the upload screen sends for this folder.
        send(UploadFileService.newUploadIntent(app, folder.getUploadFileAction(), null, folder.id, local.getPath(), name,
                folder.entitySource, null, OPEN_IN_MAIN_PAGE, 7L, false, checks));
        return server.store().child(drive, name);
    }

    /**
     * Uploads a model, lets the stand-in translate it and fetches its manifest as the viewer does;
     * returns the model's first sheet as the app stored it.
     */
    protected SheetEntity translatedSheet(String name, byte[] bytes) throws IOException {
        CloudStore.Item model = upload(name, bytes, hourlyChecks());
        server.store().finishTranslations();
        send(StorageService.getFileInformationIntent(app, model.id));
        // Order matters here: this row is read only after the information fetch, and the manifest
        // request below is built from it.
        FileEntity file = row(FileEntity.class, FileEntity.CONTENT_URI, model.id);
        send(DownloadFileService.createManifestIntent(app, file.id, null, file.version_id, null, file.name, session.getHub().id,
                file.modelType, file.getLastModified(), new AccountSession(), file.entitySource, file.actionsJson));
        // No sort order is given, so the first sheet is simply the first row the provider returns
        // for this file.
        Cursor c = app.getContentResolver().query(SheetEntity.CONTENT_URI, null, "file_id = ?", new String[]{file.id}, null);
        c.moveToFirst();
        SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, c);
        c.close();
        return sheet;
    }

    /** Translation checks an hour apart at first, doubling up to a day. */
    protected static UploadCallbackInfo hourlyChecks() {
        UploadCallbackInfo checks = new UploadCallbackInfo();
        // 60*60*1000 is 3,600,000 ms and 24*60*60*1000 is 86,400,000 ms, and both fit in an int.
        // With factor 2 the delays are 1, 2, 4, 8 and 16 hours before the next doubling would pass
        // the maximum.
        checks.minDelay = 60 * 60 * 1000;
        checks.maxDelay = 24 * 60 * 60 * 1000;
        checks.factor = 2;
        return checks;
    }
}
