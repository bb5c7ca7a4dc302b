/*
 * Runs download work in the background: fetching model manifests, storing their sheets, handing
 * sheet and file downloads to the Android DownloadManager, recording progress in the file and
 * sheet tables of the content provider, and posting a notification when a file becomes ready.
 * Static factory methods build Intents whose action picks a branch of doWork, with extras under
 * the constant keys below. The getFileManifest branch goes through fetchManifest, which stores
 * sheets via processSheets and schedules or cancels a repeating alarm that re-sends the same
 * manifest intent marked as automatic. Downloads start in startDownload, and
 * dispatchFinishDownload sends a download id to the finishDownload branch, which copies the final
 * state into the sheet row and the file's sheet_download_status_json. onCreate must have run
 * before doWork, since it fills the session and network client fields that several branches use.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.DownloadHelper;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.controller.alarm.AlarmScheduler;
import com.evrinex.sdk.controller.content_provider.database.EntityDatabaseHelper;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.ModelType;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.ManifestResponse;
import com.evrinex.sdk.model.responses.NodeResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each doWork call receives an action string and the intent's extras, runs the one branch chosen
 * by that action, and returns a ServiceResult; the static members serve callers that only need to
 * build intents, with no service instance.
 */
public class DownloadFileService extends BaseService {

    /**
     * Extra keys are the package name with no separating dot. For example, EXTRA_FILE_ID becomes
     * "com.evrinex.sdk.controller.service.content.DownloadFileINTENT_FILE_ID".
     */
    private final static String PACKAGE_NAME = DownloadFileService.class.getPackage()
            .getName();
    /**
     * These keys are shared between the intent factories and doWork, which reads the payload by
     * the same constants; an extra written under one key and read under another comes back as
     * null, 0 or false. A few extras (feature flags, actions JSON, automatic call, file and sheet
     * entities) use bare string literals instead of these constants.
     */
    private final static String EXTRA_FILE_VERSION_ID = PACKAGE_NAME + "INTENT_FILE_VERSION_ID";
    private final static String EXTRA_FILE_NAME = PACKAGE_NAME + "INTENT_FILE_NAME";
    private final static String EXTRA_ACTIVITY_TO_OPEN_FILE = PACKAGE_NAME + "INTENT_ACTIVITY_TO_OPEN_FILE";
    private final static String EXTRA_DOWNLOAD_ID = PACKAGE_NAME + "INTENT_DOWNLOAD_ID";
    private final static String EXTRA_SIZE_IN_BYTE = PACKAGE_NAME + "INTENT_SIZE_IN_BYTE";
    private final static String EXTRA_SHEET_ID = PACKAGE_NAME + "INTENT_SHEET_ID";
    private final static String EXTRA_FILE_ID = PACKAGE_NAME + "INTENT_FILE_ID";
    private final static String EXTRA_PARENT_ID = PACKAGE_NAME + "INTENT_PARENT_ID";
    private final static String EXTRA_FILE_EXTERNAL_SITE = PACKAGE_NAME + "INTENT_FILE_EXTERNAL_SITE";
    private final static String EXTRA_FILE_ENTITY_SOURCE = PACKAGE_NAME + "INTENT_FILE_ENTITY_SOURCE";
    private final static String EXTRA_HUB_ID = PACKAGE_NAME + "INTENT_HUB_ID";
    private final static String EXTRA_FILE_TYPE = PACKAGE_NAME + "INTENT_FILE_TYPE";
    private final static String EXTRA_MODIFIED_MS = PACKAGE_NAME + "INTENT_MODIFIED_MS";
    private final static String EXTRA_FILE_SIGNED_URL = PACKAGE_NAME + "INTENT_FILE_SIGNED_URL";
    private final static String EXTRA_MODEL_SHEETS = PACKAGE_NAME + "INTENT_MODEL_SHEETS";

    /**
     * Gates the Log.wtf diagnostics in fetchManifest and processSheets; it is static and
     * non-final, so it applies to every instance at once. The cancel branch logs its hub id
     * regardless of this flag.
     */
    private static boolean debugLogging = false;
    /**
     * Minimum gap between network manifest requests for alarm-driven calls: 10 × 1000 = 10,000 ms.
     * It is package-private and non-final, and doWork passes its current value into fetchManifest
     * on each manifest intent.
     */
    static long manifestRefreshIntervalMs = 10 * 1000;

    /**
     * Keys for the extras placed on the activity intent opened from the success notification in
     * finishDownload: the downloaded FileEntity and its hub id. The file key carries no package
     * prefix, unlike the hub key.
     */
    public static String EXTRA_DOWNLOADED_FILE_ENTITY = "INTENT_DOWNLOADED_FILE_ENTITY";
    public static String EXTRA_DOWNLOADED_HUB_ID = PACKAGE_NAME + "INTENT_DOWNLOADED_HUB_ID";
    private static String TAG = "DownloadFileService";

    private Context appContext;
    /**
     * sdk and apiClient come from UserSession in onCreate; apiClient carries every network call
     * doWork makes, and sdk supplies the current hub when a cancel intent has no hub id and when
     * fetchManifest rebuilds its alarm intent.
     */
    private UserSession sdk;
    private A360NetworkClient apiClient;

    /**
     * The name goes to BaseService; no fields are set here, since the session and client are read
     * in onCreate.
     */
    public DownloadFileService() {

        super("DownloadFileService");
    }

    /**
     * Adds the file_size of every sheet into an int; an empty list gives 0, and sheets of 3,000
     * and 5,000 bytes give 8,000. fetchManifest compares this total against the size limit and the
     * free space before storing a manifest's sheets.
     */
    private static int sumSheetFileSizes(BaseApiEntitiesList<SheetEntity> sheets) {
        int sum = 0;
        for (SheetEntity sheet : sheets) {
            sum += sheet.file_size;
        }
        return sum;
    }


    /**
     * Create download intent for a single file. When signedUrlData is given it is used
     * for the download, otherwise the file information is fetched first.
     */
    public static Intent createDownloadIntent(Context context,
                                              UserSession session,
                                              String fileId,
                                              String parentId,
                                              String fileVersionId,
                                              String externalSite,
                                              EntitySource entitySource,
                                              String fileName,
                                              int fileSizeInBytes,
                                              DownloadFileData signedUrlData,
                                              String activityName) {

        // fileId is checked before anything is written to the file row.
        AppUtils.checkNotEmpty("fileId", fileId);

        // A null or empty version id becomes "0", so the version extra read by doWork is a
        // non-empty string.
        if (TextUtils.isEmpty(fileVersionId)) {
            fileVersionId = "0";
        }

        // Runs at intent-creation time, not in doWork: it checks that activityName names a
        // loadable class and stores it in the file row's download_activity_to_open column, which
        // finishDownload reads to build the notification's tap target. An unloadable name throws
        // IllegalArgumentException here, so no intent is returned.
        setActivityToOpen(context, fileId, activityName);

        // With signed URL data the hub extra is StorageEntity.DUMMY_PUBLIC_HUB_ID and session is
        // not dereferenced, because the conditional evaluates only the chosen operand; without it
        // the session's current hub id is used.
        final Intent downloadIntent = createDownloadFileIntent(
                getAction(context,
                        SdkActions.Action_DownloadFileService_downloadFile,
                        DownloadFileService.class
                ),
                fileId,
                parentId,
                fileVersionId,
                externalSite,
                entitySource,
                fileName,
                fileSizeInBytes,
                activityName,
                signedUrlData != null ? StorageEntity.DUMMY_PUBLIC_HUB_ID : session.getHub().id);

        // Present only when signedUrlData was given; the downloadFile branch then takes the URL
        // and headers from it and skips fetching the file information.
        if (signedUrlData != null) {
            downloadIntent.putExtra(EXTRA_FILE_SIGNED_URL, signedUrlData);
        }
        return downloadIntent;
    }

    /**
     * Builds a trigger_translation intent carrying the whole FileEntity under the bare key
     * INTENT_FILE_ENTITY; doWork sends the file's trigger-translation action only when its
     * actionsJson is non-empty, and reports success either way.
     */
    public static Intent createTranslationIntent(
            Context context,
            FileEntity fileEntity) {
        String action = getAction(context,
                SdkActions.Action_DownloadFileService_trigger_translation,
                DownloadFileService.class);
        Intent result = new Intent(action);
        result.putExtra("INTENT_FILE_ENTITY", fileEntity);
        return result;
    }

    /**
     * Builds a refreshSheet intent with the SheetEntity under INTENT_SHEET_ENTITY; that branch
     * returns the refreshed sheet under EXTRA_SHEET_ENTITY, or a failure when the sheet has no
     * refresh action.
     */
    public static Intent createRefreshSheetIntent(
            Context context,
            SheetEntity sheet) {
        String action = getAction(context,
                SdkActions.Action_DownloadFileService_refreshSheet,
                DownloadFileService.class);
        Intent result = new Intent(action);
        result.putExtra("INTENT_SHEET_ENTITY", sheet);
        return result;
    }

    /**
     * hubId may be null or empty: the cancel branch then queries sheets through the plain sheet
     * URI without a hub parameter and looks the file up under the session's current hub.
     */
    public static Intent createCancelDownloadIntent(Context context, String fileId, String hubId) {

        final String action = getAction(context,
                SdkActions.Action_DownloadFileService_cancelDownload,
                DownloadFileService.class);

        final Intent downloadIntent = new Intent(action);
        downloadIntent.putExtra(EXTRA_FILE_ID, fileId);
        downloadIntent.putExtra(EXTRA_HUB_ID, hubId);
        return downloadIntent;
    }


    /**
     * Process a list of sheets
     *
     * @param context      context to run on
     * @param fileId       fileId
     * @param fileVersion  fileVersion
     * @param fileName     fileName
     * @param hubId        hubId
     * @param modelType    type of model
     * @param lastModified of the file
     * @param sheets       to process
     * @return Intent to dispatch
     */
    public static Intent createProcessSheetsIntent(Context context, String fileId,
                                                   String fileVersion,
                                                   String fileName,
                                                   String hubId,
                                                   ModelType modelType,
                                                   long lastModified,
                                                   EntitySource entitySource,
                                                   ArrayList<SheetEntity> sheets) {
        // Both ids are required here; hubId is also what processSheets uses to choose the sheet
        // insert URI and to scope the file update.
        AppUtils.checkNotEmpty("fileId", fileId);
        AppUtils.checkNotEmpty("hubId", hubId);

        // Missing versions become "0", as in the other factories, and end up as file_version_id on
        // each stored sheet.
        if (TextUtils.isEmpty(fileVersion)) {
            fileVersion = "0";
        }

        final String action = getAction(context,
                SdkActions.Action_DownloadFileService_processSheets,
                DownloadFileService.class);

        final Intent downloadIntent = new Intent(action);
        downloadIntent.putExtra(EXTRA_FILE_ID, fileId);
        downloadIntent.putExtra(EXTRA_FILE_VERSION_ID, fileVersion);
        downloadIntent.putExtra(DownloadFileService.EXTRA_FILE_NAME, fileName);
        downloadIntent.putExtra(EXTRA_HUB_ID, hubId);
        downloadIntent.putExtra(EXTRA_FILE_TYPE, modelType);
        downloadIntent.putExtra(EXTRA_MODIFIED_MS, lastModified);
        downloadIntent.putExtra(EXTRA_FILE_ENTITY_SOURCE, entitySource);
        // The list travels as a Serializable extra and doWork casts it back to
        // ArrayList<SheetEntity>. No INTENT_FEATURE_FLAGS extra is added, so processSheets gets
        // null flags from this path; with null flags, a non-FYSC list that is not fully translated
        // is returned without being written to the database.
        downloadIntent.putExtra(EXTRA_MODEL_SHEETS, sheets);

        return downloadIntent;
    }

    /**
     * Create intent that fetches the manifest of a model file and processes its sheets,
     * all needed parameters for the manifest service and the file download are required.
     */
    public static Intent createManifestIntent(Context context,
                                              String fileId,
                                              String externalSite,
                                              String fileVersionId,
                                              String activityName,
                                              String fileName,
                                              String hubId,
                                              ModelType modelType,
                                              Long lastModified,
                                              AccountSession featureFlags,
                                              EntitySource entitySource,
                                              String actionsJson) {

        // Unlike createDownloadIntent, hubId must be non-empty here; fetchManifest rebuilds this
        // intent for its alarm with the session's current hub id, which therefore has to pass the
        // same check.
        AppUtils.checkNotEmpty("fileId", fileId);
        AppUtils.checkNotEmpty("hubId", hubId);

        if (TextUtils.isEmpty(fileVersionId)) {
            fileVersionId = "0";
        }

        // Same side effect as in createDownloadIntent: the activity name is written to the file
        // row now. fetchManifest's self-rescheduled intent passes a null name, so automatic calls
        // leave the stored value untouched.
        setActivityToOpen(context, fileId, activityName);

        final String action = getAction(context,
                SdkActions.Action_DownloadFileService_getFileManifest,
                DownloadFileService.class);

        final Intent downloadIntent = new Intent(action);
        downloadIntent.putExtra(EXTRA_FILE_ID, fileId);
        downloadIntent.putExtra(EXTRA_FILE_EXTERNAL_SITE, externalSite);
        downloadIntent.putExtra(EXTRA_FILE_VERSION_ID, fileVersionId);
        downloadIntent.putExtra(EXTRA_FILE_NAME, fileName);
        downloadIntent.putExtra(EXTRA_HUB_ID, hubId);
        downloadIntent.putExtra(EXTRA_FILE_TYPE, modelType);
        // lastModified is a boxed Long here; doWork reads it back with payload.getLong, which
        // yields 0 when the extra is missing or null.
        downloadIntent.putExtra(EXTRA_MODIFIED_MS, lastModified);
        // fetchManifest reads featureFlags.storage.maxRefreshCount and refreshIntervalMs from this
        // object when deciding whether to keep polling a partly translated LMV model, and hands it
        // on to processSheets.
        downloadIntent.putExtra("INTENT_FEATURE_FLAGS", featureFlags);
        downloadIntent.putExtra(EXTRA_FILE_ENTITY_SOURCE, entitySource);
        // Kept on the intent so fetchManifest can rebuild an equivalent manifest intent, actions
        // included, for its repeating alarm.
        downloadIntent.putExtra("INTENT_EXTRA_ACTIONS_JSON", actionsJson);

        return downloadIntent;
    }

    /**
     * Marks a manifest intent as alarm-driven under INTENT_AUTOMATIC_CALL; doWork reads it back as
     * repeatingAlaramCausedCalled, which lets fetchManifest answer from the database instead of
     * the network. A null intent is returned unchanged.
     */
    public static Intent setAutomaticCall(Intent manifestIntent, boolean isAutomaticCall) {

        if (manifestIntent != null) {
            manifestIntent.putExtra("INTENT_AUTOMATIC_CALL", isAutomaticCall);
        }

        return manifestIntent;
    }

    /**
     * Builds the per-sheet download request used by processSheets for FYSC models and by the retry
     * notification in finishDownload; it sets no version, size or activity extras, since the
     * downloadSheet branch reads the rest from the stored sheet row.
     */
    private static Intent createDownloadSheetIntent(String action,
                                                    String sheetId,
                                                    String fileId,
                                                    String fileName,
                                                    String hubId,
                                                    ModelType modelType,
                                                    long modifiedMS) {
        final Intent downloadIntent = new Intent(action);
        downloadIntent.putExtra(EXTRA_SHEET_ID, sheetId);
        downloadIntent.putExtra(EXTRA_FILE_ID, fileId);
        downloadIntent.putExtra(EXTRA_FILE_NAME, fileName);
        downloadIntent.putExtra(EXTRA_HUB_ID, hubId);
        downloadIntent.putExtra(EXTRA_FILE_TYPE, modelType);
        downloadIntent.putExtra(EXTRA_MODIFIED_MS, modifiedMS);
        return downloadIntent;
    }

    /**
     * Shared by createDownloadIntent and the retry notification. It does not add the signed URL
     * extra, so a retry built from it makes the downloadFile branch fetch the file information
     * again.
     */
    private static Intent createDownloadFileIntent(String action,
                                                   String fileId,
                                                   String parentId,
                                                   String fileVersionId,
                                                   String externalSite,
                                                   EntitySource entitySource,
                                                   String fileName,
                                                   int fileSizeInBytes,
                                                   String activityName,
                                                   String hubId) {
        final Intent downloadIntent = new Intent(action);
        downloadIntent.putExtra(EXTRA_FILE_ID, fileId);
        downloadIntent.putExtra(EXTRA_PARENT_ID, parentId);
        downloadIntent.putExtra(EXTRA_FILE_VERSION_ID, fileVersionId);
        downloadIntent.putExtra(EXTRA_FILE_EXTERNAL_SITE, externalSite);
        downloadIntent.putExtra(EXTRA_FILE_ENTITY_SOURCE, entitySource);
        downloadIntent.putExtra(EXTRA_FILE_NAME, fileName);
        downloadIntent.putExtra(EXTRA_ACTIVITY_TO_OPEN_FILE, activityName);
        downloadIntent.putExtra(EXTRA_SIZE_IN_BYTE, fileSizeInBytes);
        downloadIntent.putExtra(EXTRA_HUB_ID, hubId);
        return downloadIntent;
    }

    /**
     * Called by the downloadFile branch and by fetchManifest after resumeOfflineDownloads has run
     * for the same size, so the space test here sees the state left by that clearing. The file row
     * is read only when OfflineFileCleaner.isCleanupNeeded reports that sizeInBytes does not fit.
     */
    private static ServiceResult checkStorageSpace(
            Context context,
            ContentResolver resolver,
            long sizeInBytes,
            String fileId,
            String hubId) {

        // Fail when space is short and the file was made available offline by demand
        if (OfflineFileCleaner.isCleanupNeeded(context, sizeInBytes)) {
            String activeFileId = fileId;
            // Only IS_OFFLINE_BY_DEMAND is read, through the hub-scoped lookup; a missing row or
            // an unset flag gives success even though space is short, so callers go on with the
            // download.
            final FileEntity activeFileData = queryFileEntity(resolver,
                    new String[]{"IS_OFFLINE_BY_DEMAND"},
                    activeFileId, hubId);

            boolean isActiveFileSynchronized = activeFileData != null
                    && activeFileData.isOfflineByDemand;

            if (isActiveFileSynchronized) {
                final int messageId = SdkActions.no_enough_space_for_downloading;
                // The failure carries code 999 and the localized no_enough_space_for_downloading
                // text; both callers hand it back to their own caller unchanged.
                return new ServiceResult(999, context.getString(messageId));
            }
        }

        return ServiceResult.success();
    }

    /**
     * Returns the sheets of a model file, from the network or, for alarm-driven calls, from the
     * database. An automatic call first reads the stored file and its sheets and returns them
     * without a request when the last manifest request is recent or every sheet is translated.
     * Otherwise the manifest is fetched, its raw messages are saved, size and space are checked
     * for non-LMV models, the sheets are stored by processSheets and the polling alarm is
     * scheduled or cancelled. Success bundles hold RESPONSE_FILE_SHEETS and, when parseable,
     * RESPONSE_MANIFEST_MESSAGES; failures carry the response's error code and description.
     */
    private static ServiceResult fetchManifest(
            Context context, A360NetworkClient apiClient, ContentResolver resolver,
            UserSession sdkInstance, String externalSite, String fileId,
            String externalToken, String fileVersion, String fileName,
            String hubId, ModelType modelType, long lastModified, String actionsJson,
            boolean repeatingAlaramCausedCalled, AccountSession featureFlags,
            long manifestRefreshIntervalMs,
            EntitySource entitySource) {
        ServiceResult fetchResult = null;

        if (repeatingAlaramCausedCalled) {

            // Now is taken once and compared with the stored request time below. With the default
            // 10,000 ms interval: last request at 50,000 and now 58,000 gives 50,000 > 48,000, so
            // the cached sheets are returned; at now 61,000 the test 50,000 > 51,000 fails and the
            // manifest is fetched. A null stored time never skips on this test.
            long currentMsToCheck = System.currentTimeMillis();

            // A null projection reads every column; the file row is looked up under the given hub.
            final FileEntity fileViewModel = DownloadFileService.queryFileEntity(
                    resolver, null, fileId, hubId);

            // Without a stored file there is nothing to answer from, so an automatic call ends
            // here with a failure and makes no request.
            if (fileViewModel == null) {
                return ServiceResult.failure();
            }

            Bundle resultData = new Bundle();
            // setSheets is called with the resolver before sheetsList is read, and that list is
            // what both skip paths below return.
            fileViewModel.setSheets(resolver);
            resultData.putSerializable("RESPONSE_FILE_SHEETS", fileViewModel.sheetsList);

            // Skip auto repeating if last request is within the refresh interval
            if (fileViewModel.manifestRequestTimeStamp != null &&
                    fileViewModel.manifestRequestTimeStamp
                            > currentMsToCheck - manifestRefreshIntervalMs) {

                if (debugLogging) {
                    Log.wtf(TAG, "AUTO - Fetch manifest(Skip)!! on : " + currentMsToCheck + " - last was " + fileViewModel.manifestRequestTimeStamp);
                }

                fetchResult = new ServiceResult(resultData);

            } else if (fileViewModel.sheetsList != null && fileViewModel.sheetsList.isAllSheetsTranslated()) {

                if (debugLogging) {
                    Log.wtf(TAG, "AUTO - Fetch manifest(Skip)!! on : All sheets are trasnalted ");
                }

                // A fully translated model gains nothing from another request, so its cached
                // sheets are returned even when the last request is old.
                fetchResult = new ServiceResult(resultData);

            } else {

                if (debugLogging) {
                    Log.wtf(TAG, "AUTO - Fetch manifest(Do)!! on : " + currentMsToCheck);
                }
            }

            // Only when neither skip case applied does an automatic call continue to the network
            // request below, the same path a manual call takes.
            if (fetchResult != null) {
                return fetchResult;
            }
        }

        {
            // bind manifest call with external site auth
            if (debugLogging) {
                Log.wtf(TAG, "Actually fetch manifest");
            }

            // The FileEntity given to getManifest is queried by id through the plain file URI
            // without a hub parameter, unlike the hub-scoped lookups elsewhere; the external token
            // is the one doWork read for the intent's external site.
            final ManifestResponse manifestHttpResult = apiClient.getManifest(BaseEntity
                    .queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, resolver, fileId), externalToken);

            // Save raw messages to the db
            if (manifestHttpResult != null && !TextUtils.isEmpty(manifestHttpResult.messagesRaw)) {
                // messagesRaw is stored before success is checked, so messages from a failed
                // manifest response are saved on the file row too.
                ContentValues messagesRawValues = new ContentValues();
                messagesRawValues.put("messagesRaw", manifestHttpResult.messagesRaw);
                updateFileValues(resolver, fileId, messagesRawValues, hubId);
            }

            if (manifestHttpResult != null && manifestHttpResult.isSuccess()) {

                // Each sheet receives the manifest's viewing service urn before storing, since
                // processSheets writes these same objects to the sheet table.
                if (manifestHttpResult.sheets != null) {
                    for (SheetEntity sheet : manifestHttpResult.sheets) {
                        sheet.vieweingServiceUrn = manifestHttpResult.viewingServiceUrn;
                    }
                }

                // Size checks apply only to non-null, non-LMV model types; an LMV model or a null
                // type goes straight to processSheets. A model whose sheets together exceed the
                // size limit is not stored and no alarm is changed.
                if (modelType != null
                        && modelType != FileEntity.ModelType.LMV
                        && OfflineFileCleaner.isOverSizeLimit(sumSheetFileSizes(manifestHttpResult.sheets))) {

                    final int messageId = SdkActions.download_file_too_large;
                    String reason = context.getString(messageId);

                } else {

                    // When the total does not fit, other files' offline downloads are cleared in
                    // LAST_ACCESSED order until it does or none remain, and only then is the space
                    // check below run.
                    if (modelType != null
                            && modelType != FileEntity.ModelType.LMV
                            && OfflineFileCleaner.isCleanupNeeded(context, sumSheetFileSizes(manifestHttpResult.sheets))) {
                        resumeOfflineDownloads(context, resolver,
                                sumSheetFileSizes(manifestHttpResult.sheets));
                    }

                    if (modelType != null
                            && modelType != FileEntity.ModelType.LMV) {
                        // A failed space check returns before any sheet is written or any alarm is
                        // touched.
                        fetchResult = checkStorageSpace(context, resolver,
                                sumSheetFileSizes(manifestHttpResult.sheets), fileId, hubId);

                        if (!fetchResult.isSuccess()) {
                            return fetchResult;
                        }
                    }


                    // processSheets is where the file's manifest_request_time_stamp is written,
                    // the value the next automatic call compares against the refresh interval.
                    FileEntity.SheetsList sheetsViewModel = processSheets(
                            context, resolver, fileId, fileVersion, fileName, hubId, modelType,
                            lastModified, manifestHttpResult.sheets, featureFlags);

                    // The alarm intent is rebuilt from this call's arguments but with the
                    // session's current hub id, a null activity name and the automatic flag set;
                    // the same intent is built for scheduling and for cancelling.
                    final Intent selfIntent = setAutomaticCall(createManifestIntent(
                            context, fileId, externalSite, fileVersion, null, fileName,
                            sdkInstance.getHub().id, modelType, lastModified,
                            featureFlags, entitySource, actionsJson), true);

                    // Polling continues only for an LMV model whose sheets are partly translated:
                    // at least one sheet translated and not all of them.
                    if (modelType == FileEntity.ModelType.LMV && sheetsViewModel != null && !sheetsViewModel.isAllSheetsTranslated() && sheetsViewModel.isAnySheetTranslated()) {

                        // maxTimeMS is maxRefreshCount × refreshIntervalMs, e.g. 30 × 10,000 =
                        // 300,000 ms; once 300,000 ms have passed since the first recorded fetch
                        // the alarm is cancelled. A firstTime of 0 means no start was recorded
                        // yet, so the alarm is (re)scheduled.
                        long firstTime = FileEntity.getFirstManifestFetchTime(resolver, fileId);
                        long maxTimeMS = featureFlags.storage.maxRefreshCount * featureFlags.storage.refreshIntervalMs;
                        if (firstTime != 0 && System.currentTimeMillis() - firstTime >= maxTimeMS) {

                            if (debugLogging) {
                                Log.wtf(TAG, "Cancel - STOP when max time elapsed : " + firstTime + " - " + (System.currentTimeMillis() - firstTime));
                            }
                            final AlarmManager alarmManager =
                                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            AlarmScheduler.cancelAlarm(context, alarmManager, selfIntent);

                        } else {

                            if (debugLogging) {
                                Log.wtf(TAG, "Set - Start schedule when First : " + firstTime + " - " + (System.currentTimeMillis() - firstTime));
                            }
                            final AlarmManager alarmManager =
                                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                            AlarmScheduler.scheduleRepeatingAlarm(context, alarmManager, selfIntent, featureFlags.storage.refreshIntervalMs);
                        }
                    } else {

                        // Reached for non-LMV types, for a null sheet list, and for LMV models
                        // with all or none of their sheets translated: nothing is left to wait
                        // for, so any pending alarm for this intent is cancelled.
                        if (debugLogging) {
                            Log.wtf(TAG, "Cancel - stop when all translated or none translated");
                        }
                        final AlarmManager alarmManager =
                                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        AlarmScheduler.cancelAlarm(context, alarmManager, selfIntent);
                    }

                    // The success bundle uses the same RESPONSE_FILE_SHEETS key as the automatic
                    // skip paths, so callers read sheets the same way whichever path produced
                    // them.
                    Bundle resultData = new Bundle();
                    resultData.putSerializable("RESPONSE_FILE_SHEETS", sheetsViewModel);

                    if (!TextUtils.isEmpty(manifestHttpResult.messagesRaw)) {
                        // Messages are parsed into a list of ModelMessageEntity; a parse error
                        // only prints a stack trace and leaves RESPONSE_MANIFEST_MESSAGES out of
                        // an otherwise successful result.
                        try {
                            resultData.putSerializable("RESPONSE_MANIFEST_MESSAGES",
                                    AppUtils.fromJsonList(manifestHttpResult.messagesRaw, ModelMessageEntity.class));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    fetchResult = new ServiceResult(resultData);
                }
            } else {

                if (debugLogging) {
                    Log.wtf(TAG, "Error getting response");
                }

                // A null response, or one without an error object, yields code 0 and a fixed
                // description instead of the server's error.
                if (manifestHttpResult != null && manifestHttpResult.error != null) {
                    final int errorCode = manifestHttpResult.error.code;
                    final String errorDescription = manifestHttpResult.error.description;
                    fetchResult = new ServiceResult(errorCode, errorDescription);
                } else {
                    fetchResult = new ServiceResult(0, "Reponse with empty error");
                }
            }
        }

        return fetchResult;
    }

    /**
     * Turns manifest sheets into stored rows. Each sheet keeps the download fields of an existing
     * row for the same id and file, is stamped with file id, version and current response version,
     * and adds an entry to the status list that becomes the file's sheet_download_status_json. The
     * list is bulk-inserted, the file row gets the status JSON and manifest timestamp, and for
     * FYSC models each sheet's download is requested. Returns the SheetsList built from the
     * sheets, or null for a null or empty input.
     */
    private static FileEntity.SheetsList processSheets(final Context context, final ContentResolver resolver,
                                                       final String fileId, String fileVersion, String fileName,
                                                       String hubId, ModelType modelType, long lastModified,
                                                       ArrayList<SheetEntity> sheets, AccountSession featureFlags) {

        if (debugLogging) {
            Log.wtf(TAG, "Feature flags " + featureFlags.storage.maxRefreshCount + ", " + featureFlags.storage.refreshIntervalMs);
        }

        FileEntity.SheetsList sheetsViewModel = null;
        // A null or empty list returns null without touching the database; fetchManifest then
        // finds no partly translated sheets and cancels its alarm.
        if (sheets != null && sheets.size() != 0) {

            final BaseApiEntitiesList<SheetEntity> manifestSheets = new BaseApiEntitiesList<>();
            final ArrayList<FileEntity.SheetDownloadStatus> downloadSheets = new ArrayList<>();

            int finishedCount = 0;
            for (SheetEntity sheetEntity : sheets) {
                // check if sheet exist, we would like to save download part information
                final String[] projection = new String[]{
                        "download_id",
                        "local_uri",
                        "download_status",
                        "download_fail_reason",
                        "nodes_local_uri",
                        "view_local_uri"
                };

                Cursor c = null;
                try {
                    // The lookup uses the plain sheet URI without a hub parameter and matches both
                    // sheet id and file id, so a row with the same sheet id under another file is
                    // not merged.
                    c = resolver.query(SheetEntity.CONTENT_URI, projection,
                            "_id=? AND file_id =? ",
                            new String[]{sheetEntity.id, fileId}, null);

                    if (c != null && c.moveToFirst()) {
                        // Populate existing sheet.
                        SheetEntity existingSheet = BaseEntity.createFromCursor(SheetEntity.class, c);

                        // Check if download part already exist. Except this case the download status will be "PENDING == 0"
                        if (existingSheet != null
                                && (!TextUtils.isEmpty(existingSheet.localUri)
                                || (existingSheet.downloadStatus != null && existingSheet.downloadStatus != 0))
                                ) {
                            // A row counts as holding download progress when it has a local uri or
                            // a non-zero status; its local uri, download id, status, fail reason
                            // and nodes and views JSON are copied onto the manifest sheet so the
                            // insert below does not drop them.
                            sheetEntity.localUri = existingSheet.localUri;
                            sheetEntity.downloadId = existingSheet.downloadId;
                            sheetEntity.downloadStatus = existingSheet.downloadStatus;
                            sheetEntity.downloadFailReason = existingSheet.downloadFailReason;
                            sheetEntity.nodesJson = existingSheet.nodesJson;
                            sheetEntity.viewsJson = existingSheet.viewsJson;
                        }
                    }
                } finally {
                    AppUtils.closeCursor(c);
                }

                // OnInitiatingFromCursor runs on every sheet, merged or not, before the
                // bookkeeping fields are set; responseVersion records the database version the
                // sheet is written under.
                sheetEntity.OnInitiatingFromCursor();
                sheetEntity.responseVersion = EntityDatabaseHelper.currentVersion.value;
                sheetEntity.fileId = fileId;
                sheetEntity.fileVersionId = fileVersion;

                // At first the file entity will not exist, so sync table will contain only it's id
                // and default status (PENDING)
                int initialStatus = 0;

                // The status entry starts at 0 for every sheet except LMV sheets, which start as
                // DownloadManager.STATUS_SUCCESSFUL. The entry is built from this initial value,
                // not from any status copied from an existing row above.
                if (sheetEntity.isLmv()) {
                    initialStatus = DownloadManager.STATUS_SUCCESSFUL;
                }

                downloadSheets.add(new FileEntity.SheetDownloadStatus(sheetEntity.id, initialStatus));

                // Check sheet and file message
                if (sheetEntity.messages != null && sheetEntity.messages.isErrorExist()) {
                    // The error flag is only set to true here, when the sheet's messages report an
                    // error; a sheet without errors keeps whatever value it already had.
                    sheetEntity.isErrorExist = true;
                }

                manifestSheets.add(sheetEntity);

                // The finished count only feeds the debug log below.
                if (sheetEntity.translationStatus == FileEntity.TranslationStatus.Finished) {
                    finishedCount++;
                }
            }

            if (debugLogging) {
                Log.wtf(TAG, "" + finishedCount + " finished sheets in manifest");
            }

            sheetsViewModel = new FileEntity.SheetsList(manifestSheets);

            // Without feature flags, a non-FYSC list that is not fully translated is returned
            // without being stored; FYSC lists and fully translated lists go on to be stored.
            if (modelType != FileEntity.ModelType.FYSC && featureFlags == null && !sheetsViewModel.isAllSheetsTranslated()) {
                return sheetsViewModel;
            }

            // Insert these sheets into the database
            Uri uri = SheetEntity.CONTENT_URI;

            // Rows for the public dummy hub go through a URI carrying ?hub_id= with that id; every
            // other hub uses the plain sheet URI.
            int insertCount = resolver.bulkInsert(StorageEntity.DUMMY_PUBLIC_HUB_ID.equals(hubId) ? Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId) : uri, manifestSheets.toContentValues());
            StringBuilder sb = new StringBuilder("Inserted ").append(insertCount).append(" sheets to the db");

            // manifest_request_time_stamp is the value fetchManifest's automatic path compares
            // with its interval, and finishDownload copies it into last_sync when the first sheet
            // of a model finishes.
            ContentValues fileUpdate = new ContentValues();
            long now = System.currentTimeMillis();
            fileUpdate.put("sheet_download_status_json", toStatusJson(downloadSheets));
            fileUpdate.put("manifest_request_time_stamp", now);
            fileUpdate.put("response_version", EntityDatabaseHelper.currentVersion.value);

            // The start time that bounds LMV polling is written only when the sheet list reports
            // ready for viewing; fetchManifest treats a stored 0 as not started and keeps
            // scheduling.
            if (sheetsViewModel.isReadyForViewing()) {
                FileEntity.setManifestInitialTimeStamp(resolver, fileId, now);
            } else {
                if (debugLogging) {
                    Log.wtf(TAG, "Exit - Don't Set first time : " + now);
                }
            }

            // LMV models record MODIFIED_MS_AT_DOWNLOAD here; for other files finishDownload
            // writes it once the file is ready for offline.
            if (modelType == FileEntity.ModelType.LMV) {
                fileUpdate.put("MODIFIED_MS_AT_DOWNLOAD", lastModified);
            }

            // If FYSC, start sheet download
            if (modelType == FileEntity.ModelType.FYSC) {
                // Each FYSC sheet gets its own downloadSheet intent, sent through IntentAccessor;
                // those downloads start later in separate doWork calls that read the sheet rows
                // inserted above, so the insert has to come first.
                for (SheetEntity sheet : sheets) {
                    // Start download of sheet by firing downloadSheet for the sheet
                    final String sheetId = sheet.id;
                    AppUtils.checkNotEmpty("sheetId", sheetId);
                    AppUtils.checkNotEmpty("fileId", fileId);
                    AppUtils.checkNotEmpty("hubId", hubId);

                    final String sheetTitle = sheet.title;

                    Intent downloadSheetIntent = createDownloadSheetIntent(
                            getAction(context,
                                    SdkActions.Action_DownloadFileService_downloadSheet,
                                    DownloadFileService.class
                            ),
                            sheetId,
                            fileId,
                            fileName,
                            hubId,
                            modelType,
                            lastModified);

                    IntentAccessor.send(context, downloadSheetIntent, null);

                    sb = new StringBuilder("downloadSheet called for sheet : ").append(sheetTitle);
                }
            }

            // The file row is updated last, after the intents are sent, in one write for all
            // collected values.
            updateFileValues(resolver, fileId, fileUpdate, hubId);
        }

        return sheetsViewModel;
    }

    /**
     * Hub-scoped lookup of one file row by id; a null projection reads every column. Returns null
     * when no row matches, and the finally block closes the cursor on every path.
     */
    private static FileEntity queryFileEntity(ContentResolver resolver, final String[] projection,
                                              final String fileId, final String hubId) {
        Cursor c = null;
        final Uri uri = Uri.parse(FileEntity.CONTENT_URI + "?hub_id=" + hubId);
        try {
            c = resolver.query(uri,
                    projection,
                    "FileEntity._id = ?",
                    new String[]{fileId},
                    null);

            return (c != null && c.moveToFirst())
                    ? BaseEntity.<FileEntity>createFromCursor(FileEntity.class, c) : null;
        } finally {
            AppUtils.closeCursor(c);
        }
    }

    private FileEntity queryFileForHub(final String[] projection, final String fileId,
                                       final String hubId) {
        return queryFileEntity(getContentResolver(), projection, fileId, hubId);
    }

    /**
     * Takes ownership of the cursor: it reads the first row, if any, and closes it, so callers
     * must not use the cursor afterwards. A null or empty cursor gives null.
     */
    private static SheetEntity readSheet(Cursor cursor) {
        final SheetEntity sheet = (cursor != null && cursor.moveToFirst())
                ? BaseEntity.createFromCursor(SheetEntity.class, cursor) : null;
        AppUtils.closeCursor(cursor);
        return sheet;
    }

    /**
     * Looks a sheet up under the given hub by both sheet id and file id; readSheet closes the
     * cursor.
     */
    private SheetEntity querySheet(final String[] projection, final String sheetId,
                                   final String fileId, final String hubId) {

        final Uri sheetUri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
        final Cursor cursor = getContentResolver().query(sheetUri,
                projection,
                "_id=? AND file_id =?",
                new String[]{sheetId, fileId}, null);

        return readSheet(cursor);
    }

    /**
     * Serializes the status list with Jackson; on a serialization error the stack trace is printed
     * and null is returned, and callers put that null into their ContentValues as is.
     */
    private static String toStatusJson(ArrayList<FileEntity.SheetDownloadStatus> toJson) {
        String json = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            json = mapper.writeValueAsString(toJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Empty values are skipped without a query. The update targets the hub-scoped file URI and
     * matches the row by _id.
     */
    private static void updateFileValues(ContentResolver resolver, final String fileId,
                                         final ContentValues values, String hubId) {
        if (values.size() != 0) {
            final Uri uri = Uri.parse(FileEntity.CONTENT_URI + "?hub_id=" +
                    hubId);
            resolver.update(uri, values, "_id=?", new String[]{fileId});
        }
    }

    /**
     * Sends a finishDownload intent through IntentAccessor carrying a DownloadManager id; that
     * branch matches it against the download_id column startDownload writes on the sheet row.
     */
    public static void dispatchFinishDownload(Context context, long downloadId) {
        String actionFinishDownload = getAction(context,
                SdkActions.Action_DownloadFileService_finishDownload, DownloadFileService.class);
        Intent intentFinishDownload = new Intent(actionFinishDownload);
        intentFinishDownload.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        IntentAccessor.send(context, intentFinishDownload, null);
    }

    /**
     * Clears the download state of files that have a non-empty sheet status JSON and are not
     * offline by demand, in LAST_ACCESSED order, to make room for requestedSizeInBytes. The
     * do-while clears the first match unconditionally, then goes on only while OfflineFileCleaner
     * still reports cleanup needed: if clearing two files is enough, the third is left alone.
     */
    private static void resumeOfflineDownloads(final Context context,
                                               final ContentResolver resolver,
                                               final long requestedSizeInBytes) {
        Cursor c = null;
        try {
            final String[] projection = new String[]{
                    "_id",
                    "sheet_download_status_json"
            };

            final String selection = "sheet_download_status_json IS NOT NULL AND "
                    + "sheet_download_status_json != ? AND "
                    + "IS_OFFLINE_BY_DEMAND =? ";

            // The empty-string argument excludes files whose status JSON is blank and "0" selects
            // files whose IS_OFFLINE_BY_DEMAND flag is off, so files kept offline by demand are
            // not selected.
            c = resolver.query(FileEntity.CONTENT_URI, projection, selection,
                    new String[]{"", "0"}, "LAST_ACCESSED");
            if (c != null && c.moveToFirst()) {
                do {
                    final FileEntity file =
                            BaseEntity.createFromCursor(FileEntity.class, c);

                    OfflineFileCleaner.clearDownloadState(file, resolver, false);
                } while (OfflineFileCleaner.isCleanupNeeded(context, requestedSizeInBytes) && c.moveToNext());
            }
        } finally {
            AppUtils.closeCursor(c);
        }
    }

    /**
     * Writes to the file row for fileId through updateFileValues, not to a sheet row.
     */
    private void updateSheetValues(final String fileId, final ContentValues values, String hubId) {
        updateFileValues(getContentResolver(), fileId, values, hubId);
    }

    /**
     * Writes values to the sheet row, which also refreshes the file's status JSON when a status is
     * present. Both callers, startDownload and setDownloadFailure, put download_fail_reason into
     * values, which the comparison below reads.
     */
    private void updateSheetDownloadStatus(String sheetId, String fileId,
                                           ContentValues values, String hubId) {
        updateSheetRow(sheetId, fileId, values, hubId);

        // Only the exact forbidden-response text matches; the sheet is then looked up again, but
        // no further row is written in this method.
        boolean forbiddenHttpResponseOccurred = values.getAsString("download_fail_reason")
                .equals("Unhandled HTTP response. Forbidden");

        if (forbiddenHttpResponseOccurred) {

            String[] projection = new String[]{
                    "file_size",
                    "_id",
                    "file_id",
                    "local_uri",
                    "file_version_id"
            };


            SheetEntity sheet = querySheet(projection, sheetId, fileId, hubId);

            if (sheet == null) {
                StringBuilder sb = new StringBuilder("updateSheetDownloadStatus. forbiddenHttpResponseOccurred. Can't find sheet by id ")
                        .append(sheetId)
                        .append(" file id ")
                        .append(fileId);
            } else {
                StringBuilder sb = new StringBuilder("Download failed because forbiddenHttpResponse. requesting new manifest for file ")
                        .append(fileId)
                        .append(" sheet ")
                        .append(sheetId);
            }
        }
    }

    /**
     * Marks a sheet as DownloadManager.STATUS_FAILED with a reason; a null description becomes
     * PAUSED_UNKNOWN.
     */
    private void setDownloadFailure(String sheetId, String fileId, String description,
                                    String fileName, String hubId) {
        if (description == null) {
            description = "PAUSED_UNKNOWN";
        }

        final ContentValues updateValues = new ContentValues();
        updateValues.put("download_status", DownloadManager.STATUS_FAILED);
        updateValues.put("download_fail_reason", description);

        // updating for sheet
        updateSheetDownloadStatus(sheetId, fileId, updateValues, hubId);
        StringBuilder sb = new StringBuilder("Set failure. reason: ").append(description);
        sb.append(" for file: ").append(fileName);
    }

    /**
     * Enqueues one download through DownloadHelper and at once reads its first DownloadManager
     * state back, so the sheet row gets download_id, status and reason right away; finishDownload
     * later finds the sheet by that download_id. Failures to enqueue are recorded on the sheet
     * instead of thrown: an IllegalArgumentException is stored as InvalidUrl and an
     * IllegalStateException as FailedGettingExternalDirectory.
     */
    private void startDownload(String fileUrl, String id, String fileId, String title,
                               String fileName, String hubId, ModelType modelType,
                               HashMap<String, String> headers) {
        try {
            long downloadId = DownloadHelper.enqueueDownload(
                    fileUrl,
                    title,
                    fileId,
                    id,
                    getApplicationContext(),
                    fileName,
                    modelType,
                    headers);

            StringBuilder sb = new StringBuilder("downloadId: ").append(downloadId)
                    .append(" title: ").append(title);

            final DownloadManager manager = (DownloadManager) getApplicationContext()
                    .getSystemService(DOWNLOAD_SERVICE);
            final DownloadManager.Query downloadManagerQuery =
                    new DownloadManager.Query();
            //Filter download according to download id.
            downloadManagerQuery.setFilterById(downloadId);
            // Filtered by the new id, the query returns at most one row; its COLUMN_REASON is
            // turned into text by DownloadUtils.errorMessage.
            final Cursor cursor = manager.query(downloadManagerQuery);

            // When the DownloadManager reports no row for the new id, the sheet is marked failed
            // with the default PAUSED_UNKNOWN reason.
            if (cursor != null && cursor.moveToFirst()) {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int errorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                String downloadFailReason = DownloadUtils.errorMessage(errorCode);

                final ContentValues updateValues = new ContentValues();
                updateValues.put("download_id", downloadId);
                updateValues.put("download_status", downloadStatus);
                updateValues.put("download_fail_reason", downloadFailReason);

                // updating for sheet
                updateSheetDownloadStatus(id, fileId, updateValues, hubId);

                // Also update the status of this sheet in the file
                final FileEntity file = queryFileForHub(
                        new String[]{"sheet_download_status_json"},
                        fileId, hubId
                );

                // This block re-reads the file's status list and sets the first entry's status
                // only when that entry belongs to this sheet, then writes the whole list back to
                // the file row.
                if (file.sheets != null && file.sheets.get(0) != null
                        && file.sheets.get(0).sheetId.equals(id)) {

                    // Update downloadStatus for first sheet
                    file.sheets.get(0).downloadStatus = downloadStatus;
                    ContentValues fileChanges = new ContentValues();
                    fileChanges.put("sheet_download_status_json", toStatusJson(file.sheets));
                    updateSheetValues(fileId, fileChanges, hubId);
                }
            } else {
                // The download could not be found in the download manager
                setDownloadFailure(id, fileId, null, fileName, hubId);
            }
        } catch (IllegalArgumentException e) {
            setDownloadFailure(id, fileId, "InvalidUrl",
                    fileName, hubId);
            e.getMessage();
        } catch (IllegalStateException e) {
            final String errorDescription = "FailedGettingExternalDirectory";
            setDownloadFailure(id, fileId, errorDescription, fileName, hubId);
            e.getMessage();
        }
    }

    /**
     * Does nothing for a null or empty name. Otherwise the class must load, then the name is
     * stored in download_activity_to_open of the file row through the plain file URI without a hub
     * parameter; finishDownload loads the class again to open the downloaded file from the
     * notification.
     */
    private static void setActivityToOpen(Context context, String fileId,
                                          String activityName) {
        if (!TextUtils.isEmpty(activityName)) {
            try {
                Class.forName(activityName);
                final ContentValues values = new ContentValues();
                values.put("download_activity_to_open", activityName);
                context.getContentResolver().update(FileEntity.CONTENT_URI, values,
                        "_id=?", new String[]{fileId});
                new StringBuilder("Set activityToOpenFile for file id: ")
                        .append(fileId)
                        .append(" with: ")
                        .append(activityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(activityName + " class not found.");
            }
        }
    }

    /**
     * Writes values to the sheet row under the given hub. When they include download_status, the
     * file's sheet_download_status_json is re-read, each entry with the same sheet id gets the new
     * status, and the whole list is written back, e.g. [s1:0, s2:0] with s2 set to
     * STATUS_SUCCESSFUL becomes [s1:0, s2:STATUS_SUCCESSFUL].
     */
    private void updateSheetRow(String sheetId, String fileId, ContentValues values, String hubId) {
        Uri sheetUri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
        getContentResolver().update(sheetUri,
                values,
                "_id =? AND file_id =? ",
                new String[]{sheetId, fileId});

        final ContentValues fileValues = new ContentValues();

        if (values != null && values.containsKey("download_status")) {
            final FileEntity entity = queryFileForHub(
                    new String[]{"sheet_download_status_json"},
                    fileId, hubId);

            if (entity != null && entity.sheets != null) {
                for (FileEntity.SheetDownloadStatus status : entity.sheets) {
                    if (status.sheetId.equals(sheetId)) {
                        status.downloadStatus = values.getAsInteger("download_status");
                        fileValues.put("sheet_download_status_json", toStatusJson(entity.sheets));
                        updateSheetValues(fileId, fileValues, hubId);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the action; branches either return their own result early or set success,
     * which the end maps to ServiceResult.success() or failure(). An unknown action, or any branch
     * that leaves success false, ends in failure.
     */
    @Override
    protected ServiceResult doWork(String action, Bundle payload) {
        boolean success = false;
        ServiceResult result = null;

        // Downloads a non-model file as one synthetic sheet: the size is checked, space is made if
        // needed, download data comes from the intent or from the file information endpoint, a
        // sheet row and a one-entry status list are written, and startDownload enqueues it.
        if (actionEqual(SdkActions.Action_DownloadFileService_downloadFile, action)) {

            final String fileId = payload.getString(EXTRA_FILE_ID);
            final String parentId = payload.getString(EXTRA_PARENT_ID);
            final String fileName = payload.getString(EXTRA_FILE_NAME);
            final int fileSizeBytes = payload.getInt(EXTRA_SIZE_IN_BYTE);
            final String hubId = payload.getString(EXTRA_HUB_ID);
            DownloadFileData downloadFileData =
                    (DownloadFileData) payload.getSerializable(EXTRA_FILE_SIGNED_URL);
            final String externalSite = payload.getString(EXTRA_FILE_EXTERNAL_SITE);

            // Check file size and remove none opened file to make place for the new one
            if (OfflineFileCleaner.isOverSizeLimit(fileSizeBytes)) {
                // A file over the size limit fails with the general error code; otherwise, when
                // its size does not fit, other files' offline downloads are cleared before the
                // space check.
                final int messageId = SdkActions.download_file_too_large;
                String reason = getString(messageId);
                return new ServiceResult(ErrorEnum.General.getErrorCode(), reason);
            } else {
                if (OfflineFileCleaner.isCleanupNeeded(this, fileSizeBytes)) {
                    resumeOfflineDownloads(this, getContentResolver(), fileSizeBytes);
                }
            }

            result = checkStorageSpace(this, getContentResolver(), fileSizeBytes, fileId, hubId);

            if (!result.isSuccess()) {
                return result;
            }

            {
                // The synthetic sheet serves two purposes: parsing the file's download metadata
                // into downloadFileData when no signed data was passed, and becoming the stored
                // row that tracks this download.
                final SheetEntity sheetEntity = new SheetEntity();

                HashMap<String, String> headers;

                if (downloadFileData == null) {
                    // get file information from endpoint
                    result = StorageService.fetchFileInformation(
                            apiClient,
                            getContentResolver(),
                            hubId,
                            fileId,
                            null,
                            parentId,
                            externalSite,
                            true);

                    // The fetched information must carry StorageService.EXTRA_FILE_ENTITY in its
                    // bundle; otherwise the fetch result itself is returned to the caller.
                    if (result != null && result.isSuccess()
                            && result.getBundle() != null
                            && result.getBundle().containsKey(StorageService.EXTRA_FILE_ENTITY)) {

                        FileEntity fileEntity = (FileEntity)
                                result.getBundle().getSerializable(StorageService.EXTRA_FILE_ENTITY);

                        // OnInitiatingFromCursor is relied on to turn downloadFileDataRaw into
                        // downloadFileData; a file without download metadata leaves it null and
                        // the branch fails with the fixed message below.
                        if (fileEntity != null &&
                                !TextUtils.isEmpty(fileEntity.downloadMetaDataRawString)) {

                            sheetEntity.downloadFileDataRaw = fileEntity.downloadMetaDataRawString;
                            sheetEntity.OnInitiatingFromCursor();
                            downloadFileData = sheetEntity.downloadFileData;
                        }

                        if (downloadFileData == null) {
                            result = new ServiceResult(
                                    ErrorEnum.General.getErrorCode(),
                                    "Download file data is null"
                            );

                            return result;
                        }

                        headers = sheetEntity.getHeaders();

                        // For files on an external site the X-External-Token header is added,
                        // creating the header map when the sheet supplies none.
                        if (externalSite != null) {
                            if (headers == null) {
                                headers = new HashMap<>();
                            }
                            headers.put("X-External-Token",
                                    ExternalStorageHelper.getExternalStorageAuthToken(
                                            getContentResolver(),
                                            externalSite
                                    ));
                        }
                    } else {
                        return result;
                    }
                } else {
                    headers = downloadFileData.getHeaders();
                }

                // The sheet id is the current time in milliseconds as a string, e.g. 123456 ms
                // gives "123456"; it is set after the headers are read and before the row is
                // inserted.
                sheetEntity.id = String.valueOf(System.currentTimeMillis());
                sheetEntity.fileId = fileId;
                sheetEntity.hubId = hubId;

                // insert sheet
                Uri sheetUri = Uri.parse(
                        SheetEntity.CONTENT_URI + "?hub_id=" + hubId);

                getContentResolver().insert(sheetUri, sheetEntity.toContentValues());
                ContentValues values = new ContentValues();

                ArrayList<FileEntity.SheetDownloadStatus> objects =
                        new ArrayList<>();

                // The file's status JSON is replaced by a single entry for this sheet with status
                // 0, so finishDownload later finds exactly this sheet in it.
                objects.add(new FileEntity.SheetDownloadStatus(sheetEntity.id, 0));

                values.put("sheet_download_status_json", toStatusJson(objects));
                updateSheetValues(fileId, values, hubId);

                // start download
                startDownload(downloadFileData.url, sheetEntity.id,
                        sheetEntity.fileId, fileName, fileName, hubId,
                        null, headers);
            }

            // The file name doubles as the download title and modelType is null. startDownload
            // records its own failures on the sheet, so the branch reports success once it
            // returns.
            success = true;

        } else if (actionEqual(SdkActions.Action_DownloadFileService_downloadSheet, action)) {

            final String sheetId = payload.getString(EXTRA_SHEET_ID);
            final String fileId = payload.getString(EXTRA_FILE_ID);
            final String fileName = payload.getString(EXTRA_FILE_NAME);
            final String hubId = payload.getString(EXTRA_HUB_ID);
            final ModelType modelType = (ModelType)
                    payload.getSerializable(EXTRA_FILE_TYPE);

            final String[] sheetProjections = new String[]{
                    "file_size",
                    "_id",
                    "file_id",
                    "file_version_id",
                    "file_version_id",
                    "download_status",
                    "title",
                    "sheet_type",
                    "sheet_format",
                    "info_3d_as_json",
                    "extensions",
                    "download_animation_file_data",
                    "download_file_data"
            };

            // A sheet not stored under this hub and file ends the branch with failure; so does a
            // sheet already Pending or Downloading, which keeps a second request from being
            // enqueued.
            final SheetEntity sheet = querySheet(sheetProjections, sheetId, fileId, hubId);

            // Check if sheet data is empty
            if (sheet == null) {
                StringBuilder stringBuilder = new StringBuilder("Sheet with id: ")
                        .append(sheetId)
                        .append(" not found");

            } else if (sheet.downloadResult.equals(DownloadStatus.Pending) ||
                    sheet.downloadResult.equals(DownloadStatus.Downloading)) {
                // Check if sheet already being downloaded, if so don't enqueue more requests
                StringBuilder sb = new StringBuilder("Sheet with id: ")
                        .append(sheet.id)
                        .append(" of file id: ")
                        .append(sheet.fileId)
                        .append("is already ")
                        .append(String.valueOf(sheet.downloadResult));

            } else {
                sheet.OnInitiatingFromCursor();

                // If the sheet has a nodes url then the nodes are fetched first
                boolean fetchedMetadata = false;
                final ContentValues values = new ContentValues();

                // When info3d carries a nodes URL, the nodes are fetched without authentication
                // and their trimmed text is stored in nodes_local_uri before the sheet download
                // starts; a null response or null nodes fails the sheet with a fixed reason and
                // starts no download.
                if (sheet.info3d != null && sheet.info3d.nodesUrlDownloadData != null
                        && !TextUtils.isEmpty(sheet.info3d.nodesUrlDownloadData.url)) {
                    final Uri url = Uri.parse(sheet.info3d.nodesUrlDownloadData.url);
                    final NodeResponse nodeResponse = (NodeResponse) apiClient.get(url, null,
                            NodeResponse.class,
                            A360NetworkClient.createNoAuthBundle());

                    if (nodeResponse != null && nodeResponse.nodes != null) {
                        fetchedMetadata = true;
                        values.put("nodes_local_uri", nodeResponse.nodes.trim());
                    }
                } else {
                    // Without a nodes url just proceed
                    fetchedMetadata = true;
                }

                if (fetchedMetadata) {

                    // values stays empty when there was no nodes URL, so the sheet row is only
                    // written here when nodes were fetched.
                    if (values.size() > 0) {
                        updateSheetRow(sheetId, fileId, values, hubId);
                    }
                    StringBuilder sb =
                            new StringBuilder("Calling download sheet. sheet type: ")
                                    .append(sheet.mSheetType);

                    // Start the download of the sheet data
                    startDownload(sheet.getFileUrl(), sheet.id, sheet.fileId, sheet.title,
                            fileName, hubId, modelType, sheet.getHeaders());

                    // success is set once the download has been handed to startDownload, which
                    // records its own failures on the sheet.
                    success = true;
                } else {
                    setDownloadFailure(sheetId, fileId, "Could not download nodes or views",
                            fileName, hubId);
                }
            }
        } else if (actionEqual(SdkActions.Action_DownloadFileService_getFileManifest, action)) {

            // The external token is looked up from the external site extra before fetchManifest
            // runs and goes to getManifest. INTENT_AUTOMATIC_CALL reads as false when absent, so
            // only intents marked with setAutomaticCall(..., true) reach the cached checks.
            final String fileId = payload.getString(EXTRA_FILE_ID);
            final String externalSite = payload.getString(EXTRA_FILE_EXTERNAL_SITE);
            final String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), externalSite);
            final String fileVersionId = payload.getString(EXTRA_FILE_VERSION_ID);
            final String fileName = payload.getString(EXTRA_FILE_NAME);
            final String hubId = payload.getString(EXTRA_HUB_ID);
            final ModelType modelType = (ModelType) payload.getSerializable(EXTRA_FILE_TYPE);
            final long lastModified = payload.getLong(EXTRA_MODIFIED_MS);
            final String actionsJson = payload.getString("INTENT_EXTRA_ACTIONS_JSON");
            final boolean repeatingAlaramCausedCalled = payload.getBoolean("INTENT_AUTOMATIC_CALL");
            final AccountSession featureFlags = (AccountSession) payload.getSerializable("INTENT_FEATURE_FLAGS");
            final EntitySource entitySource = (EntitySource) payload.getSerializable(EXTRA_FILE_ENTITY_SOURCE);

            result = fetchManifest(this, apiClient, getContentResolver(), sdk, externalSite,
                    fileId, externalToken, fileVersionId, fileName, hubId, modelType, lastModified,
                    actionsJson, repeatingAlaramCausedCalled, featureFlags,
                    manifestRefreshIntervalMs, entitySource);

            // A null result from fetchManifest falls through to the failure result at the end.
            if (result != null) {
                return result;
            }

        } else if (actionEqual(SdkActions.Action_DownloadFileService_processSheets, action)) {

            final String fileId = payload.getString(EXTRA_FILE_ID);
            final String fileVersion = payload.getString(EXTRA_FILE_VERSION_ID);
            final String fileName = payload.getString(EXTRA_FILE_NAME);
            final String hubId = payload.getString(EXTRA_HUB_ID);
            final ModelType modelType = (ModelType) payload.getSerializable(EXTRA_FILE_TYPE);
            final long lastModified = payload.getLong(EXTRA_MODIFIED_MS);
            EntitySource entitySource = (EntitySource) payload.getSerializable(EXTRA_FILE_ENTITY_SOURCE);

            ArrayList<SheetEntity> sheets =
                    (ArrayList<SheetEntity>) payload.getSerializable(EXTRA_MODEL_SHEETS);

            // featureFlags is read from INTENT_FEATURE_FLAGS, which createProcessSheetsIntent does
            // not set, so intents from that factory pass null flags.
            FileEntity.SheetsList sheetsViewModel =
                    processSheets(this, getContentResolver(), fileId, fileVersion, fileName,
                            hubId, modelType, lastModified, sheets,
                            (AccountSession) payload.getSerializable("INTENT_FEATURE_FLAGS"));

        } else if (actionEqual(SdkActions.Action_DownloadFileService_finishDownload, action)) {

            // The hub is unknown at this point, so the sheet is first found by download_id through
            // a URI with an empty hub_id parameter, and its hub_id scopes every later query.
            // Without a match nothing is updated and the branch fails.
            long downloadId = payload.getLong(EXTRA_DOWNLOAD_ID);
            String hubId = null;

            final Uri uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=");
            final String[] projection = new String[]{"hub_id"};
            Cursor cursor = getContentResolver().query(uri, projection,
                    "download_id=?",
                    new String[]{String.valueOf(downloadId)}, null);

            if (cursor != null && cursor.moveToFirst()) {

                final SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, cursor);

                if (sheet != null) {
                    hubId = sheet.hubId;
                }
            }

            if (hubId != null) {
                // The DownloadManager state for this id, as built by
                // DownloadHelper.queryDownloadValues, is copied into every sheet row with this
                // download_id before the sheet is read back.
                ContentValues values = DownloadHelper.queryDownloadValues(this, downloadId);

                final Uri contentUri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);

                getContentResolver().update(contentUri, values,
                        "download_id = ?",
                        new String[]{String.valueOf(downloadId)}
                );

                final ContentResolver resolver = getContentResolver();
                final String[] projectionSheet = new String[]{
                        "download_status",
                        "local_uri",
                        "_id",
                        "file_id",
                        "thumbnails_as_json",
                        "title",
                        "sheet_type",
                        "extensions",
                        "download_animation_file_data",
                        "sheet_format"
                };

                final Uri uriSheet = Uri.parse(
                        SheetEntity.CONTENT_URI + "?hub_id=" + hubId);

                // Reading after the update makes the sheet's status and local uri reflect the
                // finished download.
                Cursor c = resolver.query(uriSheet, projectionSheet,
                        "download_id=?",
                        new String[]{String.valueOf(downloadId)}, null);
                SheetEntity sheet = readSheet(c);

                if (sheet == null) {
                    StringBuilder sb = new StringBuilder("Action: ")
                            .append(action)
                            .append(" Can't find sheet by download id.");
                } else {
                    StringBuilder sb = new StringBuilder("Downloaded id: ")
                            .append(sheet.id)
                            .append(" to location: ")
                            .append(sheet.localUri);

                    // The file row is read with the columns the notification and retry intents
                    // need: activity to open, version, size, external site and entity source,
                    // besides the status JSON.
                    final String[] fileProjectionActionListAndIndexId =
                            new String[]{
                                    "download_activity_to_open",
                                    "_id",
                                    "FileEntity.hub_id",
                                    "version_id", //Pass this for download
                                    "name",
                                    "sheet_download_status_json",
                                    "translated_formats",
                                    "size_in_bytes",
                                    "mime_type",
                                    "last_sync",
                                    "manifest_request_time_stamp",
                                    "NOTIFY_WHEN_READY",
                                    "external_site",
                                    "entity_source"
                            };

                    final FileEntity file = queryFileForHub(fileProjectionActionListAndIndexId,
                            sheet.fileId, hubId);

                    if (file != null) {
                        // Only Ready counts as success; any other downloadResult takes the failure
                        // paths below.
                        final boolean isDownloadSucceed = sheet.downloadResult.equals(DownloadStatus.Ready);

                        StringBuilder statusLog = new StringBuilder("finishDownload:isDownloadSucceed ")
                                .append(isDownloadSucceed)
                                .append(" - ")
                                .append(sheet.downloadResult);

                        final boolean isFileModel = file.isModelFile();
                        // isFirstSheet decides where last_sync comes from: for the first sheet of
                        // a model it is the manifest request time, otherwise the current time
                        // along with the sheet's local uri.
                        final boolean isFirstSheet = file.sheets != null && file.sheets.get(0).sheetId.equals(sheet.id);

                        // Check the aggregate download status of all the component sheets
                        ContentValues data = new ContentValues();

                        // Set the corresponding entry in the sheetDownloadStatus column of file
                        boolean isAllSheetsDownloaded = true;

                        // The loop writes this sheet's final status into its entry and checks
                        // every entry: isAllSheetsDownloaded stays true only while each status is
                        // non-zero, e.g. [STATUS_SUCCESSFUL, 0] gives false.
                        if (file.sheets != null) {
                            for (FileEntity.SheetDownloadStatus status : file.sheets) {
                                if (status.sheetId.equals(sheet.id)) {
                                    status.downloadStatus = sheet.downloadStatus;
                                    data.put("sheet_download_status_json", toStatusJson(file.sheets));
                                }

                                isAllSheetsDownloaded = (status.downloadStatus != 0) && isAllSheetsDownloaded;
                            }
                        }

                        // The aggregate status is computed from the list after the loop above
                        // updated this sheet's entry, so it includes the download that just
                        // finished.
                        boolean isLmvModelFile =
                                isFileModel && file.modelType == ModelType.LMV;

                        // A file is ready for offline when all its sheets are, unless it is an LMV model.
                        boolean isFileReadyForOffline = DownloadHelper.getAggregateStatus(file.sheets)
                                .equals(DownloadStatus.ReadyForOffline)
                                && (!isFileModel || !isLmvModelFile);

                        StringBuilder b = new StringBuilder("file: ")
                                .append(file.name)
                                .append(" isAllSheetDownloaded: ")
                                .append(isAllSheetsDownloaded)
                                .append(" isFileReadyForOffline: ")
                                .append(isFileReadyForOffline);

                        // A ready file records the modified time and version id it was downloaded
                        // at, next to the flag, in the same write as the status JSON.
                        if (isFileReadyForOffline) {
                            // Update file status it's downloaded.
                            data.put("IS_READY_FOR_OFFLINE", true);
                            data.put("MODIFIED_MS_AT_DOWNLOAD", file.getLastModified());
                            data.put("VERSION_ID_AT_DOWNLOAD", file.versionIdAtDownload);
                        }

                        // A failed download writes no last_sync or LOCAL_URI; only the status JSON
                        // and any ready flags are saved.
                        if (isDownloadSucceed) {
                            if (isFileModel && isFirstSheet) {
                                data.put("last_sync", file.manifestRequestTimeStamp);
                            } else {
                                data.put("last_sync", System.currentTimeMillis());
                                data.put("LOCAL_URI", sheet.localUri);
                                file.localLocation = sheet.localUri;
                            }
                        }

                        // notifyWhenReady is cleared on the in-memory file only, not in the
                        // written values, so a file not yet ready gets no notification now while
                        // its stored flag stays as it was.
                        if (!isFileReadyForOffline) {
                            // unset notification when the file is not ready for offline
                            file.notifyWhenReady = false;
                        }

                        // All collected values go to the file row in one update; an empty set
                        // writes nothing.
                        updateSheetValues(file.id, data, hubId);

                        // Notification text is the aggregate status message over all sheets for
                        // model files, and the message for this sheet's DownloadManager status for
                        // other files.
                        if (file.notifyWhenReady) { // Notify the user once download is done.
                            StringBuilder notificationText = new StringBuilder();
                            NotificationManager manager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);

                            Notification.Builder builder = new Notification.Builder(this);
                            builder.setContentTitle(file.name);

                            PendingIntent contentIntent = null;

                            if (file.isModelFile()) {
                                notificationText.append(DownloadHelper.getStatusMessage(
                                        this, DownloadHelper.getAggregateStatus(file.sheets)));
                            } else {
                                notificationText.append(DownloadHelper.getDownloadStatusMessage(
                                        this, sheet.downloadStatus));
                            }

                            if (isDownloadSucceed) {
                                StringBuilder stringBuilder =
                                        new StringBuilder("Download succeed. file.activityToOpenFile: ")
                                                .append(file.activityToOpenFile);

                                // On success tapping opens the stored activity with the file and
                                // hub id as extras; a missing or unloadable class name leaves
                                // contentIntent null, so the notification has no tap action. The
                                // request code is the download id cast to int.
                                try {
                                    // Notification intent (extra) information holds the file that was downloaded.
                                    Class<?> activityClass = Class.forName(file.activityToOpenFile);
                                    Intent openActivityToOpen = new Intent(this, activityClass);
                                    openActivityToOpen.putExtra(EXTRA_DOWNLOADED_FILE_ENTITY, file);
                                    openActivityToOpen.putExtra(EXTRA_DOWNLOADED_HUB_ID, file.hubId);
                                    openActivityToOpen.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    contentIntent = PendingIntent.getActivity(this, (int) downloadId,
                                            openActivityToOpen, PendingIntent.FLAG_CANCEL_CURRENT);

                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure tapping retries: a non-model file gets a new
                                // downloadFile service intent from its stored fields, a model gets
                                // a downloadSheet intent for this sheet only.
                                final int messageId = SdkActions.download_file_tap_notification_to_retry;
                                notificationText.append(" " + getString(messageId));
                                Intent downloadIntent = !isFileModel ?
                                        createDownloadFileIntent(
                                                getAction(this,
                                                        SdkActions.Action_DownloadFileService_downloadFile,
                                                        DownloadFileService.class
                                                ),
                                                file.id,
                                                file.parent,
                                                file.version_id,
                                                file.externalSite,
                                                file.entitySource,
                                                file.name,
                                                file.sizeInBytes,
                                                file.activityToOpenFile,
                                                hubId) :
                                        createDownloadSheetIntent(getAction(this, SdkActions.Action_DownloadFileService_downloadSheet, DownloadFileService.class),
                                                sheet.id,
                                                sheet.fileId,
                                                file.name,
                                                hubId,
                                                file.modelType,
                                                file.getLastModified()
                                        );
                                // With the download id as request code and FLAG_UPDATE_CURRENT, a
                                // later retry PendingIntent for the same id replaces this one's
                                // extras.
                                contentIntent = PendingIntent.getService(this,
                                        (int) downloadId, downloadIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            builder.setSmallIcon(R.drawable.ic_status_a360_white);
                            builder.setContentText(notificationText.toString());
                            builder.setContentIntent(contentIntent);
                            Notification notification = builder.getNotification();

                            // The notification id is also the download id cast to int, so a second
                            // notification for the same download replaces the first.
                            manager.notify((int) downloadId, notification);
                        }
                        success = true;
                    }
                }
            }
        } else if (actionEqual(SdkActions.Action_DownloadFileService_cancelDownload, action)) {
            // Stops every DownloadManager download recorded for the file's sheets, then clears the
            // file's download state. With an empty hub id the sheets are queried through the plain
            // sheet URI and the file through the session's current hub.
            final String fileId = payload.getString(EXTRA_FILE_ID);
            String hubId = payload.getString(EXTRA_HUB_ID);

            String[] projection = new String[]{
                    "download_id"
            };

            Log.wtf(TAG, "Use hub " + hubId);

            Uri uri = SheetEntity.CONTENT_URI;

            if (!TextUtils.isEmpty(hubId)) {
                uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" +
                        hubId);
            } else {
                hubId = sdk.getHub().id;
            }

            Cursor c = getContentResolver().query(uri, projection,
                    "file_id =? ",
                    new String[]{fileId}, null);

            // Each matching sheet row's download_id is removed from the DownloadManager before the
            // file state is cleared.
            if (c != null) {
                while (c.moveToNext()) {
                    SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, c);
                    if (sheet != null) {
                        long id = sheet.downloadId;
                        DownloadManager downloadManager =
                                (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        downloadManager.remove(id);
                    }
                }
            }

            // The file is read with its id and status JSON, the columns clearDownloadState is
            // given here.
            final FileEntity fileEntity =
                    queryFileForHub(new String[]{"_id", "sheet_download_status_json"}, fileId, hubId);
            OfflineFileCleaner.clearDownloadState(fileEntity, getContentResolver(), false);

            success = true;

        } else if (actionEqual(SdkActions.Action_DownloadFileService_trigger_translation, action)) {
            final FileEntity file = (FileEntity)
                    payload.getSerializable("INTENT_FILE_ENTITY");

            final A360NetworkClient client = apiClient;

            // The translation request's response is not inspected; the branch reports success even
            // when the file carries no actions.
            if (file != null && !TextUtils.isEmpty(file.actionsJson)) {
                client.fetchBaseResponse(file.getTriggerTranslationAction());
            }

            success = true;

        } else if (actionEqual(SdkActions.Action_DownloadFileService_refreshSheet, action)) {

            // Refreshes the sheet's signed download URL through its refresh action, and the
            // animation file's URL too when it has one. New main download data is parsed into the
            // sheet and saved in download_file_data through the plain sheet URI; refreshed
            // animation data is set on the returned sheet object only.
            final SheetEntity sheet = (SheetEntity) payload
                    .getSerializable("INTENT_SHEET_ENTITY");

            if (sheet != null
                    && sheet.downloadFileData != null
                    && sheet.downloadFileData.actionsJson != null) {

                final DownloadFileData downloadData = sheet.downloadFileData;
                final RefreshUrlResponse response =
                        apiClient.refreshUrl(downloadData.getRefreshAction());

                if (sheet.downloadAnimationFileData != null
                        && sheet.downloadAnimationFileData.actionsJson != null) {
                    final RefreshUrlResponse animResponse =
                            apiClient.refreshUrl(sheet.downloadAnimationFileData.getRefreshAction());

                    if (animResponse != null
                            && animResponse.isSuccess()
                            && animResponse.downloadFileDataRaw != null) {

                        sheet.downloadAnimationFileDataRaw =
                                animResponse.downloadFileDataRaw;
                    }
                }

                // The result wraps the refresh response; the sheet is added under
                // EXTRA_SHEET_ENTITY whether or not the refresh produced new data.
                result = new ServiceResult(response);

                if (response != null && response.downloadFileDataRaw != null) {

                    sheet.downloadFileDataRaw = response.downloadFileDataRaw;
                    sheet.OnInitiatingFromCursor();

                    final ContentValues values = new ContentValues();
                    values.put("download_file_data",
                            response.downloadFileDataRaw);

                    getContentResolver().update(SheetEntity.CONTENT_URI, values,
                            "file_id=? AND _id =? ", new String[]{sheet.fileId, sheet.id});
                }

                result.getBundle().putSerializable("EXTRA_SHEET_ENTITY", sheet);
                return result;
            }

            // A sheet without a refresh action returns failure directly, without reaching the
            // mapping below.
            return ServiceResult.failure();
        }

        // Branches that did not return early end here; success is set by downloadFile,
        // downloadSheet, finishDownload, cancelDownload and trigger_translation when they
        // complete.
        if (success) {
            result = ServiceResult.success();
        } else {
            result = ServiceResult.failure();
        }
        return result;
    }

    /**
     * Fills the fields doWork relies on: sdk from the UserSession singleton and apiClient from its
     * accountController; these must be set before any branch that uses the network or the session.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        sdk = UserSession.getInstance();
        apiClient = sdk.accountController;
    }
}
