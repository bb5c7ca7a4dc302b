/*
 * Shared base for content-service tests. openProject builds the server side first and then runs
 * the two storage intents that fill the local database. The helpers then read back server items,
 * stored FileEntity rows and row counts.
 */
package com.evrinex.sdk.controller.service.content;

import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

/** A signed-in user whose first project the app has listed, with the files given. */
public abstract class ProjectStandInTest extends StandInTest {

    /**
     * Set only by openProject; these fields stay null in subclasses that never call it.
     */
    protected CloudStore store;
    protected CloudStore.Hub hub;
    protected CloudStore.Project project;

    /** Signs in, puts the given files in the first project and lists the project as the app does. */
    protected void openProject(String... files) {
        signIn("ann@example.com");
        store = server.store();
        // Takes the first hub and project from the store's maps, so sign-in must have created at
        // least one of each.
        hub = store.hubs.values().iterator().next();
        project = store.projects.values().iterator().next();
        for (String name : files) {
            // Each file's content is the bytes of its own name, and it is owned by the project
            // owner.
            store.putFile(store.items.get(project.rootFolderId), name, name.getBytes(), project.ownerId);
        }
        send(StorageService.getStorageIntent(app, "A360_Android_root_storage_ID", null, false, false));
        // The project id is passed as the folder id, which is why stored files have parent equal
        // to project.id in the subclasses' queries.
        send(StorageService.getFolderContentsIntent(app, project.id, null, false, hub.id));
    }

    protected CloudStore.Item serverFile(String name) {
        // Resolves a name against the project's root folder item on the server.
        return store.child(store.items.get(project.rootFolderId), name);
    }

    protected FileEntity storedFile(String id) {
        return BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, app.getContentResolver(), id);
    }

    protected int rows(Uri uri, String selection, String... args) {
        // The selection args fill the ? marks in order; only the count is kept, and the cursor is
        // closed before returning.
        Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
