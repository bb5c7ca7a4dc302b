/*
 * Checks that a hub search for a term stores each hit in StorageSearchEntity, keyed by term, hub
 * and data source code. It also checks that a hit the app never listed is saved as a FileEntity.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;

import org.junit.Test;

public class SearchStorageServiceTest extends ProjectStandInTest {

    @Test
    public void aHubSearchStoresEachHitUnderItsTermAndHub() {
        openProject("plan.txt", "site plan.dwg", "notes.txt");
        // Added after openProject listed the folder, so before the search only the server knows
        // this file.
        store.putFile(store.items.get(project.rootFolderId), "unseen plan.txt", new byte[]{1}, project.ownerId);

        send(SearchStorageService.createSearchIntentWithParams(app, "plan", hub.id, StorageEntity.EntitySource.Qontext, false));

        // Three hits: plan.txt, site plan.dwg and unseen plan.txt; notes.txt does not contain the
        // term and is not counted.
        assertEquals(3, rows(StorageSearchEntity.CONTENT_URI, "search_term = ? and hub_id = ? and data_source_type = ?",
                "plan", hub.id, String.valueOf(StorageEntity.EntitySource.Qontext.getCode())));
        assertEquals(1, rows(FileEntity.CONTENT_URI, "FileEntity._id = ?", serverFile("unseen plan.txt").id));
    }
}
