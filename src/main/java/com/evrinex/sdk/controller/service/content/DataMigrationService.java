/*
 * Migrates locally stored file records to a newer server data version as a background service.
 * createMigrateIntent packs the target version, attempt count and feature flags under keys that
 * doWork reads back. For the Wip2 version, doWork queries the unmigrated files sorted by hub and
 * splits them into one group per hub. It passes each group to migrateHubFiles, which posts the
 * group to the server, rewrites file ids, actions and version in the file and sheet tables,
 * deletes files the server left out, and logs an analytics event while the network is connected.
 * doWork then queries again and reports failure if any offline-ready file is still on an old
 * server version.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.controller.content_provider.database.DbVersion;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.requests.MigrateStorageRequest;
import com.evrinex.sdk.model.responses.MigrateFileItemResponse;
import com.evrinex.sdk.model.responses.MigrateFilesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Data migration service
 */
public class DataMigrationService extends BaseService {

    /**
     * Tag for every Log.wtf call in this service.
     */
    private static String TAG = DataMigrationService.class.getSimpleName();

    /**
     * Gives the base service this class's simple name.
     */
    public DataMigrationService() {
        super(DataMigrationService.class.getSimpleName());
    }

    /**
     * @param context used to resolve the action of the intent
     * @param attemptCount the number of migration attempts
     * @return the intent that will start the Data Migration service
     */
    public static Intent createMigrateIntent(Context context, DbVersion newVersion, int attemptCount, AccountSession featureFlags) {
        // doWork matches the resolved action with actionEqual against the same SdkActions
        // constant, so both must stay in step.
        String action = getAction(context, SdkActions.Action_DataMigrationService_migrate_version_data, DataMigrationService.class);
        Intent i = new Intent(action);
        // These three extra keys are read back in doWork under the same strings; renaming one side
        // breaks the hand-off.
        i.putExtra("DataMigrationService_INTENT_MIGRATE_NEW_VERSION", newVersion.value);
        i.putExtra("DataMigrationService_INTENT_FEATURE_FLAGS", featureFlags);
        i.putExtra("DataMigrationService_INTENT_ATTEMPT_COUNT", attemptCount);
        return i;
    }

    /**
     * The boolean becomes the completion flag; doWork passes true when nothing is left to migrate
     * or no offline-ready file is still on an old server version.
     */
    private static ServiceResult createResult(boolean success) {
        Bundle extras = new Bundle();
        extras.putBoolean("DataMigrationService_RESULT_IS_MIGRATION_COMPLETED", success);
        return new ServiceResult(extras);
    }

    private UserSession sdk;
    private A360NetworkClient controller;
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // doWork and migrateHubFiles use these fields, so they depend on onCreate having run
        // first.
        appContext = getApplicationContext();
        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }

    /**
     * Queries the database for files that are not migrated to the new version yet.
     * <p/>
     * Filters the files, to include them into the request.
     * @param resolver to query the DB.
     * @return the files to be included into the request, or null if there are none.
     */
    private static ArrayList<FileEntity> queryFilesToMigrate(ContentResolver resolver, String newVersion) {
        Cursor filesCursor = null;
        try {
            // Selects files that have a hub and a stored response version lower than newVersion,
            // ordered by hub_id so each hub's files are contiguous, which the grouping in doWork
            // relies on.
            filesCursor = resolver.query(
                    FileEntity.contentUriWithoutHubFilter(),
                    null,
                    "hub_id IS NOT NULL and response_version IS NOT NULL and response_version < ? ",
                    new String[]{newVersion},
                    "hub_id");

            // An empty result yields null rather than an empty list; callers must check for null.
            if(null != filesCursor && filesCursor.moveToFirst()){
                return BaseApiEntitiesList.fillFromCursor(FileEntity.class, filesCursor);
            } else {
                return null;
            }
        } finally {
            // Closes the cursor on every path, including when filling the list throws.
            AppUtils.closeCursor(filesCursor);
        }
    }

    /**
     * Migrates one hub's files; hubCount is the number of hubs already sent before this one, so
     * three hubs are sent with 0, 1 and 2.
     */
    private void migrateHubFiles(ArrayList<FileEntity> filesOfHub, String hubId, int attemptCount, int hubCount) {
        // Keyed by id so files the server returns can be crossed off; duplicate ids collapse to
        // one entry.
        HashMap<String, FileEntity> filesById = new HashMap<>();
        for (FileEntity file : filesOfHub) {
            filesById.put(file.id, file);
        }

        boolean isSuccess = false;
        // -1 means no server error code was received, and it is then left out of the analytics
        // event.
        int errorCode = -1;
        int migratedSuccessful = 0;

        int migratedFail = 0;
        // migrate files from hubId
        MigrateStorageRequest migrateRequest = null;
        migrateRequest = new MigrateStorageRequest(filesOfHub);
        // The response may be null, so every field access below is guarded.
        MigrateFilesResponse migrateResponse = (MigrateFilesResponse) controller.postPath(
                controller.context.getString(SdkActions.api_wip2_migration, hubId), migrateRequest,
                MigrateFilesResponse.class, controller.createAuthBundle());
        if (null != migrateResponse && migrateResponse.isSuccess() && migrateResponse.body != null && null != migrateResponse.body.items) {
            isSuccess = true;
            // The success count is the number of returned items, not the number of rows actually
            // updated.
            migratedSuccessful = migrateResponse.body.items.size();
            for(MigrateFileItemResponse item : migrateResponse.body.items) {
                String oldId = item.oldId;
                String newId = item.newId;
                String actions = item.actionsJson;
                //Update the files, replace the old id with new one, set new actions and new version
                ContentValues fileCv = new ContentValues();
                // The row is found by oldId and given newId as its primary key.
                fileCv.put("_id", newId);
                fileCv.put("actions_json", actions);
                // Marking the row as Wip2 keeps queryFilesToMigrate from returning it again.
                fileCv.put("response_version", String.valueOf(DbVersion.Wip2.value));
                ContentResolver resolver = this.getContentResolver();
                int countUpdFile = resolver.update(FileEntity.contentUriWithoutHubFilter(), fileCv, "_id = ? ", new String[]{oldId});

                //update the sheets, replace the old file id with the new one
                ContentValues sheetCv = new ContentValues();
                sheetCv.put("file_id", newId);
                // Sheets still pointing at the old file id are repointed so they stay linked to
                // the renamed file.
                int countUpdSheet = resolver.update(SheetEntity.contentUriWithoutHubFilter(), sheetCv, "file_id = ? ", new String[]{oldId});
                // Whatever remains in the map afterwards is a file the server did not return.
                filesById.remove(item.oldId);
            }
            // Example: 5 files sent and 3 returned gives 3 successes, 2 failures and two local
            // file rows deleted.
            if (filesById.size() > 0) {
                migratedFail = filesById.size();
                Iterator iterator = filesById.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    Log.wtf(TAG, "File remained from request : " + entry.getKey());
                    String fileIdToDelete = (String) entry.getKey();
                    int deleted = getContentResolver().delete(FileEntity.contentUriWithoutHubFilter(), "_id = ? ", new String[]{fileIdToDelete});
                    Log.wtf(TAG, "Deleted " + deleted + " files" );
                }
            }
        } else {
            // On failure no rows are changed, so these files stay old and are selected again on a
            // later attempt.
            if (null != migrateResponse && null != migrateResponse.error) {
                errorCode = migrateResponse.error.code;
            }
        }

        // The event is only logged while connected; offline runs record no analytics.
        if (HttpRequests.isNetworkConnected(this)) {
            android.support.v4.util.ArrayMap<String, String> eventProperties = new android.support.v4.util.ArrayMap<>();

            eventProperties.put(getString(SdkActions.analytics_key_attempts_count), String.valueOf(attemptCount));
            eventProperties.put(getString(SdkActions.analytics_key_status),
                    isSuccess ? getString(SdkActions.analytics_value_status_success)
                            : getString(SdkActions.analytics_value_status_failure));

            if (errorCode != -1) {
                eventProperties.put(getString(SdkActions.analytics_key_error_code), String.valueOf(errorCode));
            }

            //How many files were migrated successfully and in what bucket
            int filesMigrateSuccessInt = migratedSuccessful;
            String filesMigrateSuccess = String.valueOf(filesMigrateSuccessInt);
            // Each count is sent both raw and bucketed through DurationBucket.shortDurationBucket.
            String filesMigrateSuccessBucket = DurationBucket.shortDurationBucket(filesMigrateSuccessInt);
            eventProperties.put(getString(SdkActions.analytics_key_migration_count_success_files), filesMigrateSuccess);
            eventProperties.put(getString(SdkActions.analytics_key_migration_success_files), filesMigrateSuccessBucket);

            int filesMigrateFailInt = migratedFail;
            String filesMigrateFail = String.valueOf(filesMigrateFailInt);
            String filesMigrateFailBucket = DurationBucket.shortDurationBucket(filesMigrateFailInt);
            eventProperties.put(getString(SdkActions.analytics_key_migration_count_missing_files), filesMigrateFail);
            eventProperties.put(getString(SdkActions.analytics_key_migration_missing_files), filesMigrateFailBucket);

            //How many hubs were processed
            int hubsMigrated = hubCount;
            // Reports the hub index passed in, not a count of hubs that succeeded.
            eventProperties.put(getString(SdkActions.analytics_key_migration_hub_count), String.valueOf(hubsMigrated));

            Analytics.logEvent(this, TrackingMode.MODE_ONE,
                    SdkActions.analytics_event_name_debug_wip2_file_migration,
                    eventProperties);
        }

    }

    @Override
    protected ServiceResult doWork(String action, Bundle extras) {

        // Only this action is handled; any other action falls through to null.
        if (actionEqual(SdkActions.Action_DataMigrationService_migrate_version_data, action)) {
            extras.getSerializable("DataMigrationService_INTENT_FEATURE_FLAGS");
            int attemptCount = extras.getInt("DataMigrationService_INTENT_ATTEMPT_COUNT");
            //Get the content resolver to access the database
            ContentResolver resolver = this.getContentResolver();
            //Check the version to which migrate the data, do the migration for that version.
            int newVersion = extras.getInt("DataMigrationService_INTENT_MIGRATE_NEW_VERSION");
            // Only the Wip2 version triggers server migration; other versions go straight to the
            // final check.
            if (newVersion == DbVersion.Wip2.value.intValue()) {
                //The version of the data, from which to migrate, will be older than the newVersion
                ArrayList<FileEntity> filesToMigrate = queryFilesToMigrate(resolver, String.valueOf(newVersion));

                // Nothing older than the target means migration is already complete.
                if (filesToMigrate == null || filesToMigrate.size() == 0) {
                    Log.wtf(TAG, "migration service result true");
                    return createResult(true);
                }

                // Because rows are sorted by hub_id, a change of hubId closes the current group.
                // For hubs A, A, B, the two A files are sent with hubCount 0 when B is reached,
                // and B is sent after the loop with 1.
                String prevHubId = filesToMigrate.get(0).hubId;
                ArrayList<FileEntity> hubFiles = new ArrayList<>();
                Log.wtf(TAG, "First hub ------ " + prevHubId);
                int migratedHubs = 0;
                for (FileEntity fileToMigrate : filesToMigrate) {
                    // hubId cannot be null here because the query excludes rows without a hub.
                    if (fileToMigrate.hubId.equals(prevHubId)) {
                        Log.wtf(TAG, "Adding file : " + fileToMigrate.name);
                        hubFiles.add(fileToMigrate);
                    } else {
                        Log.wtf(TAG, "Collected " + hubFiles.size() + " files for hub " + prevHubId);
                        migrateHubFiles(hubFiles, prevHubId, attemptCount, migratedHubs);
                        Log.wtf(TAG, "Next hub ------ " + fileToMigrate.hubId);
                        migratedHubs++;
                        prevHubId = fileToMigrate.hubId;
                        hubFiles = new ArrayList<>();
                        Log.wtf(TAG, "Adding 1st file : " + fileToMigrate.name);
                        hubFiles.add(fileToMigrate);
                    }
                }
                // Flushes the last group, which always holds at least one file.
                migrateHubFiles(hubFiles, prevHubId, attemptCount, migratedHubs);
            }

            // Files from hubs whose request failed are selected again here.
            ArrayList<FileEntity> filesToMigrate = queryFilesToMigrate(resolver, String.valueOf(newVersion));
            boolean success = true;
            if (null != filesToMigrate) {
                for (FileEntity file : filesToMigrate) {
                    // Only offline-ready files still on an old server version make the result
                    // false; other leftovers do not block completion.
                    if (file.isOldServerVersion() && file.isReadyForOffline) {
                        Log.wtf(TAG, "offline file " + file.name + " is from older version - migration not completed");
                        success = false;
                    }
                }
            }
            Log.wtf(TAG, "migration service result " + success);
            return createResult(success);
        }
        // Null is returned for unrecognised actions.
        return null;
    }

}
