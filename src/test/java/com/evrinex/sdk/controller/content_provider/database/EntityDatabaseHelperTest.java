/*
 * Creates a database at version 21100000, reshapes SheetEntity, and fills in a few files, folders
 * and a hub. It then reopens the same file at 21520000 so EntityDatabaseHelper upgrades it. The
 * expected outcome has four parts. Only the offline file with response_version 2 and no external
 * site survives. The folder with an external site is re-parented to the root storage id, while the
 * plain folder is removed. Hubs are emptied. SheetEntity gains its newer columns.
 */
package com.evrinex.sdk.controller.content_provider.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.model.entities.UploadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade of an older database to the current version.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseHelperTest {

    /**
     * Writes one FileEntity row with the columns the old schema needs. offline, responseVersion
     * and externalSite are the three values the upgrade sorts the files by here.
     */
    private static void file(SQLiteDatabase db, String id, int offline, int responseVersion, String externalSite) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("IS_READY_FOR_OFFLINE", offline);
        values.put("response_version", responseVersion);
        values.put("upload_status", UploadStatus.NONE.getStatusCode());
        values.put("LAST_ACCESSED", 0);
        values.put("sample_is_sample", 0);
        values.put("external_site", externalSite);
        db.insertOrThrow("FileEntity", null, values);
    }

    /**
     * Joins the table's rows as "id=value" pairs ordered by _id and separated by spaces, for
     * example "offline=2" for a single row. One assertEquals then checks both which rows remain
     * and their values.
     */
    private static String ids(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("SELECT _id, " + column + " FROM " + table + " ORDER BY _id", null);
        StringBuilder result = new StringBuilder();
        while (cursor.moveToNext()) {
            result.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
        }
        cursor.close();
        return result.toString().trim();
    }

    @Test
    public void upgradeKeepsCurrentOfflineFilesAndAddsNewColumns() {
        // upgrade_db names a database file of its own, so this test starts from an empty database
        // at the older version.
        Robolectric.setupContentProvider(MainContentProvider.class);
        SQLiteDatabase db = new EntityDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade_db", 21100000)
                .getWritableDatabase();
        // SheetEntity is recreated with only four columns, so the upgrade has to add extensions
        // and download_animation_file_data itself.
        db.execSQL("DROP TABLE SheetEntity");
        db.execSQL("CREATE TABLE SheetEntity (_id TEXT, file_id TEXT, hub_id TEXT, last_update INTEGER)");
        file(db, "cached", 0, 2, null);
        file(db, "offline", 1, 2, null);
        file(db, "offlineOld", 1, 1, null);
        file(db, "external", 1, 2, "site");
        db.execSQL("INSERT INTO FolderEntity (_id, parent, external_site) VALUES ('site', '0', 'buzzsaw')");
        db.execSQL("INSERT INTO FolderEntity (_id, parent) VALUES ('plain', 'p')");
        db.execSQL("INSERT INTO HubEntity (_id, NAME) VALUES ('h1', 'Hub')");
        db.close();

        db = new EntityDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade_db", 21520000).getWritableDatabase();
        // The upgrade removes cached because it is not offline, offlineOld because its version is
        // 1, and external because it has a site, leaving only offline.
        assertEquals("offline=2", ids(db, "FileEntity", "response_version"));
        assertEquals("site=A360_Android_root_storage_ID", ids(db, "FolderEntity", "parent"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "HubEntity"));
        // LIMIT 0 returns no rows but still reports the table's columns.
        Cursor sheet = db.rawQuery("SELECT * FROM SheetEntity LIMIT 0", null);
        assertTrue(sheet.getColumnIndex("extensions") >= 0 && sheet.getColumnIndex("download_animation_file_data") >= 0);
        sheet.close();
        db.close();
    }
}
