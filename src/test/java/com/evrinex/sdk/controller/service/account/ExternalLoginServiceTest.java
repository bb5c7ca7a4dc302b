/*
 * Opens a project and signs in to an external site through ExternalLoginService. The answer must
 * carry the site's root folder, and that folder must be registered once as external storage. A
 * file then added on the server under that root must appear locally after StorageService lists the
 * folder. A second sign-in with another password must fail with code 100.
 */
package com.evrinex.sdk.controller.service.account;

import static org.junit.Assert.assertEquals;

import com.evrinex.sdk.controller.service.content.ProjectStandInTest;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class ExternalLoginServiceTest extends ProjectStandInTest {

    private Answer login(String password) {
        return send(ExternalLoginService.createLoginIntent(app, "ann@site.example", password, "Site One",
                AccountMode.Buzzsaw, "https://site.example", "https://backend.site.example"));
    }

    @Test
    public void aSignedInSiteAppearsWithItsRootFolderAndAWrongPasswordIsRefused() {
        openProject();

        FolderEntity root = (FolderEntity) login("pw1").success.getSerializable(
                "com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_SUCCESSFUL_LOGIN_FOLDER_ENTITY");
        assertEquals(1, rows(ExternalStorageEntity.CONTENT_URI, "EXTERNAL_STORAGE_ID = ?", root.externalSite));
        CloudStore.ExternalSite site = store.externalSites.values().iterator().next();
        // The file is added on the server only, owned by the site's user, so it can reach the
        // device only through the folder listing that follows.
        store.putFile(store.items.get(site.rootFolderId), "site.txt", new byte[]{1}, site.userId);
        send(StorageService.getFolderContentsIntent(app, root.id, root.externalSite, false, hub.id));
        assertEquals(1, rows(FileEntity.CONTENT_URI, "parent = ? and external_site = ?", root.id, root.externalSite));

        assertEquals(Integer.valueOf(100), login("pw2").code);
    }
}
