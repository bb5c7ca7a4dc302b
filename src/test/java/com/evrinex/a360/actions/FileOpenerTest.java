/*
 * Opens each uploaded file through FileOpener from the main page and checks the result. A video
 * and a pdf start nothing until downloadAndOpen completes their download; then they show
 * VideoViewActivity or an ACTION_VIEW pdf intent. A pdf whose local copy is gone yields the
 * not-supported toast. An image and a model start their viewers at once.
 */
package com.evrinex.a360.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.ImageViewerActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.main.VideoViewActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.host.Host;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A file tapped in the storage list opens by its type. */
public class FileOpenerTest extends StandInFileTest {

    private Activity main;

    /** Signs in, uploads the files into the drive as the upload screen does, lets the stand-in translate them and shows the main page. */
    private void uploadAll(String... names) throws Exception {
        // The first file goes through the inherited upload, after which the drive's row is
        // readable, so names needs at least one entry or names[0] throws. Every file's content is
        // its own name in UTF-8, so walk.mp4 holds 8 bytes.
        upload(names[0], names[0].getBytes(StandardCharsets.UTF_8), hourlyChecks());
        FolderEntity folder = row(FolderEntity.class, FolderEntity.CONTENT_URI, drive.id);
        for (String name : Arrays.copyOfRange(names, 1, names.length)) {
            File local = new File(app.getFilesDir(), name);
            Files.write(local.toPath(), name.getBytes(StandardCharsets.UTF_8));
            send(UploadFileService.newUploadIntent(app, folder.getUploadFileAction(), null, folder.id, local.getPath(), name,
                    folder.entitySource, null, OPEN_IN_MAIN_PAGE, 7L, false, hourlyChecks()));
        }
        // Translations finish before any information request, so the rows fetched next reflect the
        // finished state on the server.
        server.store().finishTranslations();
        for (String name : names) {
            // One information request goes out per file, using the server id of the drive child
            // with that name, so the names must differ.
            send(StorageService.getFileInformationIntent(app, server.store().child(drive, name).id));
        }
        main = host.start(new Intent(app, MainPageActivity.class));
    }

    private FileEntity uploaded(String name) {
        return row(FileEntity.class, FileEntity.CONTENT_URI, server.store().child(drive, name).id);
    }

    /** Opens the file as the storage list does; returns the screen it starts, if it starts one at once. */
    private Intent open(FileEntity file) {
        new FileOpener().openFile(file, main);
        // Peeking leaves the intent queued until getNextStartedActivity takes it. null means
        // nothing has started yet, as when a download must come first.
        return shadowOf(main).peekNextStartedActivity();
    }

    private void download() throws Exception {
        downloadAndOpen(host, main);
    }

    /**
     * Completes the downloads the screen asks for (from its file's row loader, on a thread of its own) and waits,
     * as the user would, until the screen that opens the downloaded file shows.
     */
    public static void downloadAndOpen(Host host, Activity screen) throws InterruptedException, IOException {
        // Runs up to 500 rounds of 20 ms, about 10 seconds, and stops once host.current is no
        // longer the given screen. If that never happens it just returns, and the caller's next
        // assert fails.
        for (int round = 0; round < 500 && host.current() == screen; round++) {
            Thread.sleep(20);
            host.settle().completeDownloads();
        }
    }

    /**
     * Lets the screens' row loaders (CursorLoaders, on threads of their own) deliver, and settles,
     * as the device would have by the time the user looks.
     */
    public static void settleRows(Host host) throws InterruptedException {
        // Always runs 50 rounds of 20 ms, about one second, with no early exit, so loader threads
        // can deliver before settle runs their results.
        for (int round = 0; round < 50; round++) {
            Thread.sleep(20);
            host.settle();
        }
    }

    @Test
    public void modelImageVideoAndOtherFilesOpenWhereTheyBelong() throws Exception {
        uploadAll("walk.mp4", "plan.pdf", "photo.png", "bracket.stl");
        // null here: the video needs downloading first, so nothing starts at once.
        assertEquals(null, open(uploaded("walk.mp4")));
        download();
        assertEquals(VideoViewActivity.class, host.current().getClass());
        // Finishing and settling returns host.current to the main page, which the next download
        // loop compares against.
        host.current().finish();
        host.settle();

        assertEquals(null, open(uploaded("plan.pdf")));
        download();
        // another app, or this app's own "open with" (NewContentLauncher), takes it
        Intent other = host.current().getIntent();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("application/pdf", other.getType());
        host.current().finish();
        host.settle();

        // the local copy has gone: not supported
        FileEntity pdf = uploaded("plan.pdf");
        new File(pdf.localLocation).delete();
        new FileOpener().openFile(pdf, main);
        settleRows(host);
        assertEquals(app.getString(R.string.file_error_type_not_supported), ShadowToast.getTextOfLatestToast());

        FileEntity photo = uploaded("photo.png");
        FileEntity model = uploaded("bracket.stl");
        assertEquals(ImageViewerActivity.class.getName(), open(photo).getComponent().getClassName());
        // Takes the image intent off the queue, so the peek for the model sees the viewer's intent
        // and not the image one again.
        shadowOf(main).getNextStartedActivity();
        Intent viewer = open(model);
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(model.id, ((FileEntity) viewer.getSerializableExtra(ViewerActivity.EXTRA_FILE_ENTITY_KEY)).id);
    }
}
