/*
 * Covers StorageService intents end to end: each test opens the project, sends an intent, then
 * reads the answer bundle and compares the CloudStore objects with the provider rows. Paging
 * relies on the server's pageSize and the FetchState.NEXT_PAGE extra, with RESULT_MORE_DATA
 * telling whether another page remains. The public-link tests keep the link object held by the
 * store, so changes made through the service can be read from it directly.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.evrinex.helpers.intentaccessor.FetchState;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;
import com.evrinex.sdk.model.responses.PublicLinkResponse;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class StorageServiceTest extends ProjectStandInTest {

    /**
     * Key of the boolean in the success bundle; the test reads it by its full string.
     */
    private static final String MORE_DATA = "com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA";

    @Test
    public void projectsAndFolderContentsComePageByPageWhileTheServerHasMore() {
        openProject();
        // The listing in openProject stored exactly one project row.
        assertEquals(1, rows(ProjectEntity.CONTENT_URI, null));
        // With two items per page, three files take two pages: the first returns a.txt and b.txt
        // with more data set, and the next returns c.txt with it cleared.
        store.pageSize = 2;
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            store.putFile(store.items.get(project.rootFolderId), name, new byte[]{1}, project.ownerId);
        }

        Answer first = send(StorageService.getFolderContentsIntent(app, project.id, null, false, hub.id));
        assertTrue(first.success.getBoolean(MORE_DATA));
        assertEquals(2, rows(FileEntity.CONTENT_URI, "parent = ?", project.id));

        // The same intent with FetchState.NEXT_PAGE asks for the page after the last one fetched
        // instead of starting again.
        Intent next = StorageService.getFolderContentsIntent(app, project.id, null, false, hub.id)
                .putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE", FetchState.NEXT_PAGE);
        assertFalse(send(next).success.getBoolean(MORE_DATA));
        assertEquals(3, rows(FileEntity.CONTENT_URI, "parent = ?", project.id));
        // A further next-page request after the last page returns no success bundle at all.
        assertNull(send(next).success);
    }

    @Test
    public void fileInformationComesByIdByLinkAndWithAGivenParent() {
        openProject("plan.txt");
        CloudStore.Item file = serverFile("plan.txt");
        // views is changed only on the server, so 7 can reach the answer only through a fresh
        // fetch.
        file.views = 7;

        Answer byId = send(StorageService.getFileInformationIntent(app, file.id));
        assertEquals(7, ((FileEntity) byId.success.getSerializable(StorageService.EXTRA_FILE_ENTITY)).views.intValue());

        // The permalink is read from the row the listing stored, and the answer resolves back to
        // the same file id.
        Answer byLink = send(StorageService.getFileInformationByLinkIntent(app, storedFile(file.id).permalink));
        assertEquals(file.id, ((FileEntity) byLink.success.getSerializable(StorageService.EXTRA_FILE_ENTITY)).id);

        // The with-parent fetch writes the given parent into the stored row, although the server
        // file stays under the project root.
        send(StorageService.getFileInformationWithParentIntent(app, file.id, "elsewhere"));
        assertEquals("elsewhere", storedFile(file.id).parent);
    }

    @Test
    public void aNewFolderAppearsOnTheServerAndInTheDatabaseAndASecondOneOfThatNameIsRefused() {
        openProject();

        Answer answer = send(StorageService.getCreateFolderIntent(app, hub.id, project.id, "Drawings"));

        FolderEntity folder = (FolderEntity) answer.success.getSerializable(StorageService.BUNDLE_FOLDER_ENTITY);
        assertEquals(store.child(store.items.get(project.rootFolderId), "Drawings").id, folder.id);
        assertEquals(1, rows(FolderEntity.CONTENT_URI, "FolderEntity._id = ? and parent = ?", folder.id, project.id));
        // Names that differ only in case count as the same folder: "drawings" after "Drawings" is
        // answered with code 132.
        assertEquals(Integer.valueOf(132), send(StorageService.getCreateFolderIntent(app, hub.id, project.id, "drawings")).code);
    }

    @Test
    public void publicLinkSettingsAreReadSwitchedOnAndOffAndMadeDownloadable() {
        openProject("plan.txt");
        CloudStore.Item file = serverFile("plan.txt");

        Answer read = send(StorageService.getPublicLinkMetaDataIntent(app, file.id, false));
        // The first metadata read creates the link, reports that it did, and returns it enabled
        // but not downloadable.
        assertTrue(read.success.getBoolean(StorageService.RESULT_PUBLIC_LINK_IS_AUTO_CREATED));
        assertTrue(((PublicLinkResponse) read.success.getSerializable(StorageService.RESULT_PUBLIC_LINK_META_DATA)).enabled);
        CloudStore.PublicLink link = store.linkOfFile(file.id);
        assertFalse(link.downloadable);

        // Passing true, true turns downloadable on; passing false, false then switches the link
        // off.
        send(StorageService.getEditPublicLinkMetaDataIntent(app, file.id, true, true));
        assertTrue(link.downloadable);
        send(StorageService.getEditPublicLinkMetaDataIntent(app, file.id, false, false));
        assertFalse(link.enabled);
    }

    @Test
    public void aPublicLinkOpensWithItsPasswordOnlyAndAViewerLinkUntilItExpires() {
        openProject("plan.txt", "part.obj");
        send(StorageService.getPublicLinkMetaDataIntent(app, serverFile("plan.txt").id, false));
        CloudStore.PublicLink link = store.linkOfFile(serverFile("plan.txt").id);
        // Before a password is set, the link opens with a null password.
        assertNotNull(send(StorageService.getPublicLinkDataIntent(app, link.id, hub.id, null)).success);
        link.password = "open sesame";

        // Once a password is set, both a missing and a wrong password are answered with code 170.
        assertEquals(Integer.valueOf(170), send(StorageService.getPublicLinkDataIntent(app, link.id, hub.id, null)).code);
        assertEquals(Integer.valueOf(170), send(StorageService.getPublicLinkDataIntent(app, link.id, hub.id, "guess")).code);
        Answer opened = send(StorageService.getPublicLinkDataIntent(app, link.id, hub.id, "open sesame"));
        OpenPublicLinkResponse data = (OpenPublicLinkResponse) opened.success.getSerializable(StorageService.RESULT_PUBLIC_LINK_DATA);
        assertEquals("plan.txt", data.fileInfo.name);
        // Files opened by link are stored under the hub_id query parameter DUMMY_PUBLIC_HUB_ID,
        // not under the user's hub.
        assertEquals(1, rows(Uri.parse(FileEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID"), "FileEntity._id = ?", data.fileInfo.id));

        CloudStore.Item model = serverFile("part.obj");
        // translationStatus is set to 1 before this model's link is created; opening the viewer
        // link then stores one SheetEntity for the file.
        model.translationStatus = 1;
        send(StorageService.getPublicLinkMetaDataIntent(app, model.id, false));
        CloudStore.PublicLink viewerLink = store.linkOfFile(model.id);
        assertNotNull(send(StorageService.getPublicViewerLinkIntent(app, viewerLink.id)).success);
        assertEquals(1, rows(Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID"), "file_id = ?", model.id));
        // With expiresAt set to 1, the same request is answered with code 118 instead of success.
        viewerLink.expiresAt = 1;
        assertEquals(Integer.valueOf(118), send(StorageService.getPublicViewerLinkIntent(app, viewerLink.id)).code);
    }

    @Test
    public void freshDownloadDataReplacesTheStoredOne() {
        openProject("plan.txt");
        FileEntity file = storedFile(serverFile("plan.txt").id);
        String before = file.getDownloadMetaData().url;

        // Uses the refresh action kept in the stored download metadata; the new URL must differ
        // from the old one and also be written back to the row.
        Answer answer = send(StorageService.getRefreshDownloadDataIntent(app, file.id, file.getDownloadMetaData().getRefreshAction(), null));

        String fresh = ((DownloadFileData) answer.success.getSerializable(StorageService.BUNDLE_FILE_DOWNLOAD_DATA)).url;
        assertNotEquals(before, fresh);
        assertEquals(fresh, storedFile(file.id).getDownloadMetaData().url);
    }

    @Test
    public void withoutAConnectionTheStoredContentsStay() {
        openProject("plan.txt");
        // With the server stopped, the folder fetch fails: the answer carries an error code and
        // the file row stored earlier is kept.
        server.stop();

        Answer answer = send(StorageService.getFolderContentsIntent(app, project.id, null, false, hub.id));

        assertNotNull(answer.code);
        assertEquals(1, rows(FileEntity.CONTENT_URI, "parent = ?", project.id));
    }
}
