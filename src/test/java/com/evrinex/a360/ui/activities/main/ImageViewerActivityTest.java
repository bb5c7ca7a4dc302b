/*
 * Builds a 4x3 PNG in memory, stores it in the stub project's root folder, and runs the folder
 * listing through the storage service so the app has an entry for it. FileOpener then opens the
 * file from the main page. The viewer's progress bar shows until host.completeDownloads finishes
 * the download, after which the image is set. Finally the viewer's menu is built and its share
 * item clicked, which must add the public link dialog fragment.
 */
package com.evrinex.a360.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.sdk.controller.service.content.ProjectStandInTest;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;

/** A photo opens in the image viewer, which downloads it with a progress bar, shows it and offers to share it. */
public class ImageViewerActivityTest extends ProjectStandInTest {

    @Test
    public void photoDownloadsWithProgressShowsAndIsShared() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A compressed bitmap gives the viewer bytes it can decode, which the drawable check below
        // needs.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        openProject();
        String id = store.putFile(store.items.get(project.rootFolderId), "photo.png", png.toByteArray(), project.ownerId).id;
        // The folder request runs before the main page starts, so the file's entry exists when
        // storedFile(id) is read.
        send(StorageService.getFolderContentsIntent(app, project.id, null, false, hub.id));
        MainPageActivity main = (MainPageActivity) host.start(new Intent(app, MainPageActivity.class));

        new FileOpener().openFile(storedFile(id), main);
        FileOpenerTest.settleRows(host);
        ImageViewerActivity viewer = (ImageViewerActivity) host.current();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image_viewer_progressbar).getVisibility());

        host.completeDownloads();
        FileOpenerTest.settleRows(host);
        assertEquals(View.GONE, viewer.findViewById(R.id.image_viewer_progressbar).getVisibility());
        assertNotNull(((ImageView) viewer.findViewById(R.id.image_viewer_image)).getDrawable());

        // shared through a public link, offered for project files
        RoboMenu menu = new RoboMenu(viewer);
        // A RoboMenu filled by the viewer's own onCreateOptionsMenu lets the share item's
        // visibility be read.
        viewer.onCreateOptionsMenu(menu);
        assertEquals(true, menu.findItem(R.id.menu_action_viewer_share).isVisible());
        shadowOf(viewer).clickMenuItem(R.id.menu_action_viewer_share);
        host.settle();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag("publicLinkDialog"));
    }
}
