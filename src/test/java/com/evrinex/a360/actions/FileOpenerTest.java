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
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** J39: a file tapped in the storage list opens by its type. */
public class FileOpenerTest extends StandInFileTest {

    private Activity main;

    /** Uploads the file and lets the stand-in translate it; returns its row. */
    private FileEntity uploaded(String name) throws Exception {
        String id = upload(name, name.getBytes(StandardCharsets.UTF_8), hourlyChecks()).id;
        server.store().finishTranslations();
        send(StorageService.getFileInformationIntent(app, id));
        if (main == null) {
            main = host.start(new Intent(app, MainPageActivity.class));
        }
        return row(FileEntity.class, FileEntity.CONTENT_URI, id);
    }

    /** Opens the file as the storage list does; returns the screen it starts, if it starts one at once. */
    private Intent open(FileEntity file) {
        new FileOpener().openFile(file, main);
        return shadowOf(main).peekNextStartedActivity();
    }

    private void download() throws Exception {
        host.settle().completeDownloads();
        settleRows(host);
    }

    /**
     * Lets the screens' row loaders (CursorLoaders, on threads of their own) deliver, and settles,
     * as the device would have by the time the user looks.
     */
    public static void settleRows(Host host) throws InterruptedException {
        for (int round = 0; round < 15; round++) {
            Thread.sleep(20);
            host.settle();
        }
    }

    @Test
    public void modelImageVideoAndOtherFilesOpenWhereTheyBelong() throws Exception {
        assertEquals(null, open(uploaded("walk.mp4")));
        download();
        assertEquals(VideoViewActivity.class, host.current().getClass());
        host.current().finish();

        assertEquals(null, open(uploaded("plan.pdf")));
        download();
        // another app, or this app's own "open with" (NewContentLauncher), takes it
        Intent other = host.current().getIntent();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("application/pdf", other.getType());
        host.current().finish();
        host.settle();

        // the local copy has gone: not supported
        FileEntity pdf = row(FileEntity.class, FileEntity.CONTENT_URI, server.store().child(drive, "plan.pdf").id);
        new File(pdf.localLocation).delete();
        new FileOpener().openFile(pdf, main);
        settleRows(host);
        assertEquals(app.getString(R.string.file_error_type_not_supported), ShadowToast.getTextOfLatestToast());

        FileEntity photo = uploaded("photo.png");
        FileEntity model = uploaded("bracket.stl");
        assertEquals(ImageViewerActivity.class.getName(), open(photo).getComponent().getClassName());
        shadowOf(main).getNextStartedActivity();
        Intent viewer = open(model);
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(model.id, ((FileEntity) viewer.getSerializableExtra(ViewerActivity.EXTRA_FILE_ENTITY_KEY)).id);
    }
}
