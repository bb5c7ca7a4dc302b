/*
 * Covers downloading through UiDownloadHelper and DownloadFileService with files uploaded to the
 * CloudServer through the StandInFileTest base. openOrDownload starts the flow as the download
 * dialog does, with a proxy listener that records the name of each callback it receives. Host
 * stands in for the system's download handling through settle and completeDownloads. The tests
 * follow a plain file from download to opening offline, a model from a translation request to its
 * downloaded sheet, and downloads that are cancelled or refused for their size.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileServiceTest extends StandInFileTest {

    /**
     * Callback names in the order they were heard; cleared at the start of each openOrDownload.
     */
    private final List<String> heard = new ArrayList<>();

    private FileEntity storedFile(String name, byte[] bytes) throws Exception {
        // Uploads the bytes and returns the row the provider holds for the new id.
        return file(upload(name, bytes, hourlyChecks()).id);
    }

    private FileEntity file(String id) {
        return row(FileEntity.class, FileEntity.CONTENT_URI, id);
    }

    /** Opens or downloads the file as the download dialog does, noting what the listener hears. */
    private void openOrDownload(FileEntity file) {
        heard.clear();
        // The dynamic proxy implements every DownloadListener method at once, so any callback,
        // expected or not, shows up in heard.
        DownloadListener listener = (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DownloadListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        UiDownloadHelper.openOrDownload(new WeakReference<Context>(app), file, null, new AccountSession(), listener);
        host.settle();
    }

    private static byte[] bytesAt(String localUri) throws Exception {
        // localLocation and localUri are file URIs; their path part is read straight from disk.
        return Files.readAllBytes(new File(Uri.parse(localUri).getPath()).toPath());
    }

    @Test
    public void fileIsDownloadedThenOpensFromTheDeviceOnlineAndOffline() throws Exception {
        byte[] bytes = "a photo".getBytes(StandardCharsets.UTF_8);
        FileEntity file = storedFile("photo.png", bytes);

        openOrDownload(file);
        // The queued request finishes only when Host is told to complete downloads.
        host.completeDownloads();
        // The entity read before the download is stale, so the row is read again.
        file = file(file.id);
        assertEquals(DownloadStatus.ReadyForOffline, file.downloadResult);
        assertArrayEquals(bytes, bytesAt(file.localLocation));

        openOrDownload(file);
        // Once the file is on the device, opening calls onReadyToOpen and nothing else.
        assertEquals("[onReadyToOpen]", heard.toString());
        // With no active network the same file still opens from the device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openOrDownload(file);
        assertEquals("[onReadyToOpen]", heard.toString());
    }

    @Test
    public void modelIsTranslatedOnRequestThenItsSheetsDownloadAndASheetIsRefreshed() throws Exception {
        byte[] bytes = "navisworks model".getBytes(StandardCharsets.UTF_8);
        FileEntity file = storedFile("plant.nwd", bytes);

        openOrDownload(file);
        // Before any translation is finished, the listener hears only onNoTranslation.
        assertEquals("[onNoTranslation]", heard.toString());
        CloudStore.Item model = server.store().items.get(file.id);
        model.translationStatus = 6; // not asked for yet (the upload asked already)
        send(DownloadFileService.createTranslationIntent(app, file));
        // The translation request moves the server's status from 6 to 0.
        assertEquals(0, model.translationStatus);
        // finishTranslations completes the translation, and the file information call brings the
        // new state into the device's row before the next open.
        server.store().finishTranslations();
        send(StorageService.getFileInformationIntent(app, file.id));

        // a native model's sheets are downloaded whole, each into its own file
        openOrDownload(file(file.id));
        host.completeDownloads();
        assertEquals(DownloadStatus.ReadyForOffline, file(file.id).downloadResult);
        Cursor c = app.getContentResolver().query(SheetEntity.CONTENT_URI, null, "file_id = ?", new String[]{file.id}, null);
        // The model has one sheet row, and its local file holds the model's bytes.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, c);
        c.close();
        assertArrayEquals(bytes, bytesAt(sheet.localUri));

        StandInTest.Answer refreshed = send(DownloadFileService.createRefreshSheetIntent(app, sheet));
        // The refreshed sheet comes back with download data that carries a URL.
        assertNotNull(((SheetEntity) refreshed.success.getSerializable("EXTRA_SHEET_ENTITY")).downloadFileData.url);
    }

    @Test
    public void downloadIsCancelledAndAFileKeptOfflineNeedsRoom() throws Exception {
        FileEntity file = storedFile("photo.png", "a photo".getBytes(StandardCharsets.UTF_8));
        openOrDownload(file);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first open queues exactly one DownloadManager request.
        assertEquals(1, shadowOf(manager).getRequestCount());

        send(DownloadFileService.createCancelDownloadIntent(app, file.id, null));
        // Cancelling removes the queued request and returns the file to ShouldDownload.
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(DownloadStatus.ShouldDownload, file(file.id).downloadResult);

        ContentValues offline = new ContentValues();
        // Marks the file as kept offline on demand, the case the size below is then checked
        // against.
        offline.put("IS_OFFLINE_BY_DEMAND", true);
        app.getContentResolver().update(FileEntity.CONTENT_URI, offline, "_id = ?", new String[]{file.id});
        StandInTest.Answer answer = send(DownloadFileService.createDownloadIntent(app, session, file.id, file.parent,
                file.version_id, null, file.entitySource, file.name, 1040 * 1000 * 1000, null, null));
        assertEquals(Integer.valueOf(999), answer.code);

        // a file over the size limit is refused before any room is looked for
        FileEntity large = storedFile("scan.png", "a scan".getBytes(StandardCharsets.UTF_8));
        answer = send(DownloadFileService.createDownloadIntent(app, session, large.id, large.parent,
                large.version_id, null, large.entitySource, large.name, 1100 * 1000 * 1000, null, null));
        // At 1,100,000,000 bytes the answer is the General error code, and the request count stays
        // 0, so no download was queued.
        assertEquals(Integer.valueOf(ErrorEnum.General.getErrorCode()), answer.code);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
