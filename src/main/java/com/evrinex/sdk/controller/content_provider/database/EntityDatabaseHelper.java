/*
 * Manages the schema of the local SQLite cache of entities. getContracts supplies the base
 * DatabaseHelper with one prototype entity per table. onDowngrade discards everything by dropping
 * and recreating all tables. onUpgrade first creates any tables that are missing, then runs a
 * series of independent blocks keyed on numeric thresholds, each adding columns or rewriting and
 * deleting rows. The private purgeFileEntities and fixFolderParents are shared cleanup steps that
 * two of those blocks run.
 */
package com.evrinex.sdk.controller.content_provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.helpers.util.ColumnMigrator;
import com.evrinex.helpers.util.database.provider.DatabaseHelper;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.ManifestJson;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.util.ArrayList;

/**
 * The datastore for documents and projects.
 */
public final class EntityDatabaseHelper extends DatabaseHelper {

    /**
     * {@link ArrayList} of {@link BaseEntity}s that the {@link DatabaseHelper} uses to create and update tables.
     * Returned from {@link #getContracts()}.
     */
    public static ArrayList<BaseEntity> contracts;
    /**
     * Public, static and not final, so any code can reassign it; it starts at Wip2, whose value 3
     * is above both V1 (1) and V2 (2), which onUpgrade writes to response_version.
     */
    public static DbVersion currentVersion = DbVersion.Wip2;

    /**
     * Constructs a new DatabaseHelper.
     *
     * @param context the context to pass databases calls to.
     */
    public EntityDatabaseHelper(final Context context, final String databaseName, final int databaseVersion) {
        super(context, databaseName, databaseVersion);
    }

    /**
     * Returns the {@link ArrayList} of {@link BaseEntity}s that the {@link DatabaseHelper} class uses to create and
     * update tables.
     *
     * @return the {@link ArrayList} of {@link BaseEntity}s that the {@link DatabaseHelper} class uses to create and
     * update tables.
     */
    @Override
    public ArrayList<BaseEntity> getContracts() {
        // The list is built on the first call and kept in the static field, so every helper
        // instance gets the same list and later calls skip construction.
        if (contracts == null) {
            contracts = new ArrayList<BaseEntity>();
            contracts.add(new ProjectEntity());
            contracts.add(new WikiEntity());
            contracts.add(new FolderEntity());
            contracts.add(new FileEntity());
            contracts.add(new SheetEntity());
            contracts.add(new StorageSearchEntity());
            contracts.add(new UserInfoEntity());
            // The contract is an anonymous subclass whose getEntityType returns null, and it is
            // registered like the other prototypes.
            contracts.add(new ActivityEntity() {
                @Override
                public String getEntityType() {
                    return null;
                }
            });
            contracts.add(new ActivityCommentsEntity());
            contracts.add(new HubEntity());
            contracts.add(new FileCommentEntity());
            contracts.add(new ExternalStorageEntity());
            contracts.add(new LmvExternalDataEntity());
            contracts.add(new ManifestJson());
            contracts.add(new PaginationEntity());
        }
        return contracts;
    }

    /**
     * Drop all tables and recreates the tables.
     *
     * @param sqLiteDatabase The database.
     * @param oldVersion     The old database version.
     * @param newVersion     The new database version.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        new StringBuilder("Database downgraded from version ").append(oldVersion).append(" to version ")
                .append(newVersion);
        // Every downgrade, whatever the two versions, loses all cached rows, because each table in
        // the contracts is dropped and rebuilt.
        dropAllTableAndRecreate(sqLiteDatabase);

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        new StringBuilder("onUpgrade DbVersionCode ").append(oldVersion).append(" to ").append(newVersion);
        // When newVersion is not greater than oldVersion, the whole method does nothing.
        if (newVersion > oldVersion) {
            // Tables for entities added since the old version are created before any block runs,
            // so the ALTERs and UPDATEs below find their tables.
            createTablesIfNotExists(database);

            // Each threshold is a separate if, not an else-if, so the blocks add up. For example,
            // oldVersion 2700000 skips every block up to 2620000, then runs 2700008, 2800005 and
            // every later block in order, through 21520000.
            if (oldVersion < 1300000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 1300000");
                // addColumnIfMissing is called here without a type, unlike addColumn, which is
                // given an explicit SQL type string.
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "permalink");
                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "entity_source");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "entity_source");
            }

            if (oldVersion < 1400000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 1400000");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "sheet_guid");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "resource_url");
            }
            if (oldVersion < 2006000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2006000");
                //sample data keys START
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "sample_analytics_value");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "sample_title");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "sample_url");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "sample_is_sample");
                // sample data keys END
                ColumnMigrator.addColumnIfMissing(database, "UserInfoEntity", "refresh_token");
                //comments
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__fileId");
            }

            if (oldVersion < 2012000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2012000");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "public_signed_url");
            }
            if (oldVersion < 2100000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2100000");

                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__IS_SYNCING");
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__IS_FAILED");
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__IS_BLOCKED");
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__fileUrn");
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__object_info_type");
                ColumnMigrator.addColumnIfMissing(database, "FileComment", "file_comment__ACTIONS_JSON");

                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "external_site");

                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "external_site");

            }


            if (oldVersion < 2200000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2200000");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "extended_info_last_update");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "actions_json");
            }

            if (oldVersion < 2309999) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2309999");
                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "actions_json");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "SYNCING_TYPE");
                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "SYNCING_TYPE");

                // Sets last_update to 0 on every folder row and file row, after the SYNCING_TYPE
                // columns have been added to both tables.
                database.execSQL("UPDATE FolderEntity SET last_update = 0 ");

                database.execSQL("UPDATE FileEntity SET last_update = 0 ");


            }

            if (oldVersion < 2400000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2400000");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "upload_status");
                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "upload_status");
                ColumnMigrator.addColumnIfMissing(database, "Activities", "upload_status");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "sample_is_aec");
                // Removes every row from FileComment. This runs after upload_status has been added
                // to the file, folder and Activities tables.
                database.execSQL("DELETE FROM FileComment");
            }

            if (oldVersion < 2600004) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2600004");
                // SQLite gives a declared type of NUMBER the NUMERIC affinity.
                final String NUMBER_TYPE = "NUMBER";
                ColumnMigrator.addColumn(database, "FileEntity", "request_translation_update", NUMBER_TYPE);
                ColumnMigrator.addColumn(database, "FileEntity", "request_translation_update_start_time", NUMBER_TYPE);
                ColumnMigrator.addColumn(database, "FileEntity", "request_translation_update_next_check", NUMBER_TYPE);
            }

            if (oldVersion < 2620000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2620000");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "viewering_service_urn");
            }

            if (oldVersion < 2700008) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2700008");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "translation_status");
                ColumnMigrator.addColumn(database, "SheetEntity", "progress", "NUMBER");
                ColumnMigrator.addColumn(database, "FileEntity", "manifest_request_first_time_stamp", "NUMBER");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "messagesRaw");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "messages_raw");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "is_error_exist");
                // Marks sheets of files whose translated_formats matches the FYSC model name with
                // the InternalNATranslation code. LIKE with no wildcard is a case-insensitive
                // equality test for ASCII text.
                database.execSQL("UPDATE SheetEntity SET translation_status = ?  WHERE file_id IN"
                                + " ( SELECT _id FROM FileEntity WHERE translated_formats LIKE ? )",
                        new String[] { String.valueOf(
                                FileEntity.TranslationStatus.InternalNATranslation.code),
                                FileEntity.ModelType.FYSC.name() });
                // Sheets of files matching the LMV model name get the Finished code and progress
                // "100". This runs after the FYSC update, so a file matching both names ends with
                // Finished.
                database.execSQL("UPDATE SheetEntity SET translation_status = ?, progress = ?  WHERE file_id IN"
                                + " ( SELECT _id FROM FileEntity WHERE translated_formats LIKE ? )",
                        new String[] { String.valueOf(
                                FileEntity.TranslationStatus.Finished.code), "100",
                                FileEntity.ModelType.LMV.name() });
            }

            if (oldVersion < 2800005) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2800005");

                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "owner");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "owner");
                ColumnMigrator.addColumnIfMissing(database, "FolderEntity", "last_modified");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "last_modified");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "pre_upload_file_request");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "download_file_data");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "local_download_path");
            }

            if (oldVersion < 2900003) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 2900003");

                // SQLite has no boolean type, so the flag is declared INTEGER.
                final String BOOLEAN_TYPE = "INTEGER";

                ColumnMigrator.addColumn(database, "SheetEntity", "use_as_default", BOOLEAN_TYPE);
                ColumnMigrator.addColumnIfMissing(database, "FileEntity", "SAMPLE_DESIGN_IS_2D");
            }

            if (oldVersion < 21000000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21000000");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "download_file_data");
            }
            if (oldVersion < 21020000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21020000");

                final String NUMBER_TYPE = "NUMBER";

                ColumnMigrator.addColumn(database, "SheetEntity", "sheet_format", NUMBER_TYPE);
                ColumnMigrator.addColumn(database, "SheetEntity", "sheet_type", NUMBER_TYPE);
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity", "resource_url_download_data");
                // The response_version columns must exist before the UPDATEs further down in this
                // block write to them.
                ColumnMigrator.addColumn(database, "SheetEntity", "response_version", NUMBER_TYPE);
                ColumnMigrator.addColumn(database, "FileEntity", "response_version", NUMBER_TYPE);
                ColumnMigrator.addColumn(database, "FolderEntity", "response_version", NUMBER_TYPE);
                // purge cached files
                purgeFileEntities(database);
                // fix folders parents starting with 0
                fixFolderParents(database);
                // set response version on all files and sheets
                database.execSQL("UPDATE FileEntity SET response_version = ? ",
                        new String[] { String.valueOf(DbVersion.V1.value) });

                // Stamps every remaining file and sheet with V1 (1). The 21500001 block later
                // treats rows below V2 (2) as stale.
                database.execSQL("UPDATE SheetEntity SET response_version = ? ",
                        new String[] { String.valueOf(DbVersion.V1.value) });
                // reset files last update and sheet thumbnails
                database.execSQL("UPDATE FileEntity SET last_update = ? ", new String[] { "0" });

                // Replaces every sheet's thumbnail list with an empty JSON array.
                database.execSQL("UPDATE SheetEntity SET thumbnails_as_json = ? ", new String[] { "[]" });
            }

            if (oldVersion < 21100003) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21100003");

                ColumnMigrator.addColumnIfMissing(database, "FileEntity",
                        "request_translation_update_result");
                ColumnMigrator.addColumnIfMissing(database, "FileEntity",
                        "request_translation_notification_id");
            }
            if (oldVersion < 21300000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21300000");

                ColumnMigrator.addColumnIfMissing(database, "FileComment",
                        "version_id");
            }

            if (oldVersion < 21500001) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21500001");

                ColumnMigrator.addColumnIfMissing(database, "FileEntity",
                        "is_public_link");

                // Every row in these tables is discarded. Their tables are rebuilt from the
                // prototypes rather than altered column by column.
                ArrayList<BaseEntity> tablesToDropAndRecreate = new ArrayList<>();
                tablesToDropAndRecreate.add(new HubEntity());
                tablesToDropAndRecreate.add(new FileCommentEntity());
                tablesToDropAndRecreate.add(new WikiEntity());
                tablesToDropAndRecreate.add(new StorageSearchEntity());
                tablesToDropAndRecreate.add(new ActivityCommentsEntity());
                tablesToDropAndRecreate.add(new ActivityEntity() {
                    @Override
                    public String getEntityType() {
                        return null;
                    }
                });

                dropTablesAndRecreate(database, tablesToDropAndRecreate);

                // This runs after dropTablesAndRecreate, so any table rebuilt above is checked
                // again for the column.
                ColumnMigrator.addColumnIfMissing(database, "Activities",
                        "description");

                // The purge runs again here, now after the 21020000 block has added
                // response_version.
                purgeFileEntities(database);

                // Deletes offline-ready files whose response_version is NULL or below V2 (2). A
                // row with value 1 and IS_READY_FOR_OFFLINE 1 is removed, and a row with value 2
                // is kept. The column has NUMERIC affinity, so the bound text "2" is compared as a
                // number.
                database.execSQL("DELETE FROM FileEntity WHERE ( response_version IS NULL OR response_version < ? ) "
                                + " AND IS_READY_FOR_OFFLINE = ? ",
                        new String[]{ String.valueOf(DbVersion.V2.value), "1" }
                );

                // reset thumbnails and actions json for files
                database.execSQL("UPDATE FileEntity SET actions_json = null , response_version = ? , "
                                + "thumbnail = null , manifest_request_time_stamp = ? ",
                        new String[]{ String.valueOf(DbVersion.V2.value), "0" }
                );
                // fix folders parents starting with 0
                fixFolderParents(database);

                // Clears every folder's thumbnail, just as the UPDATE above clears file
                // thumbnails.
                database.execSQL("UPDATE FolderEntity SET thumbnail = null ");

            }

            if (oldVersion < 21520000) {
                new StringBuilder("Updating Database from version ").append(oldVersion)
                        .append(" to version 21520000");

                ColumnMigrator.addColumnIfMissing(database, "SheetEntity",
                        "extensions");
                ColumnMigrator.addColumnIfMissing(database, "SheetEntity",
                        "download_animation_file_data");

            }
        }
    }

    /**
     * The two statements only work in this order. The UPDATE first moves external-site folders
     * whose parent is "0" under the root storage ID string, and only then does the DELETE keep
     * nothing but folders directly under that ID with a non-null external_site. Tracing SQL
     * three-valued logic: a folder with a NULL external_site is deleted, a folder nested under
     * another folder is deleted, but a folder with a NULL parent and a non-null external_site
     * makes the condition NULL and survives.
     */
    private static void fixFolderParents(SQLiteDatabase database) {
        // this will replace the parent of any folder whose parent is 0 and is under an external site with
        // A360_Android_root_storage_ID
        database.execSQL("UPDATE FolderEntity SET parent = ?  WHERE  parent = ?  AND external_site IS NOT NULL ",
                new String[]{ "A360_Android_root_storage_ID", "0" }
        );
        // delete every folder that is not directly under A360_Android_root_storage_ID on an external site
        database.execSQL("DELETE FROM FolderEntity WHERE NOT ( parent = ?  AND external_site IS NOT NULL) ",
                new String[]{ "A360_Android_root_storage_ID" }
        );
    }

    /**
     * Runs three deletes in order. The first removes files that are not offline-ready or are
     * samples, whose upload_status is one of the five listed statuses, and whose LAST_ACCESSED
     * equals "0". The other two remove rows by external site and by hub.
     */
    private static void purgeFileEntities(SQLiteDatabase database) {
        // A NULL IS_READY_FOR_OFFLINE or upload_status makes the condition NULL rather than true,
        // so such rows are not removed by this statement.
        database.execSQL("DELETE FROM FileEntity WHERE (IS_READY_FOR_OFFLINE != ? OR sample_is_sample = ?)"
                        + " AND upload_status IN (?,?,?,?,?)  AND LAST_ACCESSED = ? ",
                new String[]{ "1", "1", UploadStatus.NONE.getStatusStr(), UploadStatus.PENDING.getStatusStr(),
                        UploadStatus.SYNCING.getStatusStr(), UploadStatus.FAILED.getStatusStr(),
                        UploadStatus.ALREADY_EXISTS.getStatusStr(),"0" }
        );

        // Removes every file on an external site, whatever its offline, sample or upload state. Of
        // the three statements, only this one ignores those filters.
        database.execSQL("DELETE FROM FileEntity WHERE external_site IS NOT NULL ");

        //delete all public hub files;
        database.execSQL("DELETE FROM FileEntity WHERE hub_id = ? ",
                new String[]{ "DUMMY_PUBLIC_HUB_ID" }
        );
    }
}
