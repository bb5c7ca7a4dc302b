/*
 * Marks every stored file, in all hubs, with the older V2 response version, then deletes one of
 * the files on the server. Running DataMigrationService to Wip2 must report completion, raise the
 * kept file to Wip2's version, and remove the row of the file the server no longer has.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.evrinex.sdk.controller.content_provider.database.DbVersion;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;

public class DataMigrationServiceTest extends ProjectStandInTest {

    @Test
    public void filesOfTheOldStorageMoveOnAndThoseTheServerLacksAreDeleted() {
        openProject("kept.txt", "gone.txt");
        String kept = serverFile("kept.txt").id;
        String gone = serverFile("gone.txt").id;
        store.deleteTree(serverFile("gone.txt"));
        ContentValues old = new ContentValues();
        old.put("response_version", String.valueOf(DbVersion.V2.value));
        // The unfiltered URI updates files of every hub, so no row is left at the newer version
        // before the migration runs.
        app.getContentResolver().update(FileEntity.contentUriWithoutHubFilter(), old, null, null);

        Answer answer = send(DataMigrationService.createMigrateIntent(app, DbVersion.Wip2, 1, null));

        assertTrue(answer.success.getBoolean("DataMigrationService_RESULT_IS_MIGRATION_COMPLETED"));
        assertEquals(String.valueOf(DbVersion.Wip2.value), storedFile(kept).responseVersion.toString());
        assertEquals(0, rows(FileEntity.contentUriWithoutHubFilter(), "_id = ?", gone));
    }
}
