/*
 * Exercises StorageActionsService deletes and view reports against the test server, comparing the
 * CloudStore maps with the local FileEntity and FolderEntity tables afterwards. The delete intent
 * takes an entity, so files are read as stored rows first and the folder comes from the
 * create-folder answer. A refused delete is expected to leave the stored row usable.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class StorageActionsServiceTest extends ProjectStandInTest {

    @Test
    public void aFileAndAFolderAreDeletedHereAndOnTheServer() {
        openProject("plan.txt");
        CloudStore.Item file = serverFile("plan.txt");
        // Created through StorageService, so both the server and the database hold the folder
        // before it is deleted.
        FolderEntity folder = (FolderEntity) send(StorageService.getCreateFolderIntent(app, hub.id, project.id, "Old"))
                .success.getSerializable(StorageService.BUNDLE_FOLDER_ENTITY);

        send(StorageActionsService.createDeleteIntent(app, storedFile(file.id), false));
        send(StorageActionsService.createDeleteIntent(app, folder, false));

        assertNull(store.items.get(file.id));
        assertNull(store.items.get(folder.id));
        assertEquals(0, rows(FileEntity.CONTENT_URI, "FileEntity._id = ?", file.id));
        assertEquals(0, rows(FolderEntity.CONTENT_URI, "FolderEntity._id = ?", folder.id));
    }

    @Test
    public void aDeleteTheServerRefusesIsRolledBack() {
        openProject("plan.txt");
        String id = serverFile("plan.txt").id;
        // Setting entitlementStatus to 1 on the hub is what makes the server refuse the delete in
        // this test.
        hub.entitlementStatus = 1;

        Answer answer = send(StorageActionsService.createDeleteIntent(app, storedFile(id), false));

        assertEquals(Integer.valueOf(141), answer.code);
        // After the refusal the row's syncingType is back to none rather than left in a syncing
        // state.
        assertEquals(StorageEntity.SyncType.none.code, storedFile(id).syncingType.intValue());
    }

    @Test
    public void aViewedFileIsReported() {
        openProject("plan.txt");

        send(StorageActionsService.createReportViewIntent(app, serverFile("plan.txt").id));

        // A single report raises the server's view count from 0 to 1.
        assertEquals(1, serverFile("plan.txt").views);
    }
}
