/*
 * Uploads one local file in a background service and tracks it through a placeholder FileEntity
 * row and a notification, both keyed by a dummy id. newUploadIntent inserts that row, storing the
 * upload parameters as JSON, and returns an intent whose extras fetchContent reads later.
 * fetchContent skips the job when the row is gone; otherwise it drives an anonymous SyncCallback
 * through a fixed order of steps. On success the placeholder is deleted and the server's entity is
 * saved; on failure the row's status becomes FAILED or ALREADY_EXISTS. Fields such as result,
 * uploadedFile, hubId and dummyId are shared between fetchContent and the callback, and are
 * rewritten for each job.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.RefreshableService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.notification.NotificationHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.PreUploadFileRequest;
import com.evrinex.sdk.model.entities.FileEntity.RequestTranslationType;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.FileLaunchData.FileLaunchReason;
import com.evrinex.sdk.model.launch.FileLaunchData.FileLaunchSource;
import com.evrinex.sdk.model.responses.FileInfoResponse;

/**
 * Service that uploads a file.
 */
public class UploadFileService extends RefreshableService {

    /**
     * Each extra key is this package name followed directly by a suffix, with no separator;
     * builders and fetchContent use the same constants, so their keys match.
     */
    private static final String PACKAGE_PREFIX = UploadFileService.class.getPackage().getName();

    private static final String PARENT_FOLDER_ID_EXTRA = PACKAGE_PREFIX+"INTENT_PARENT_FOLDER_ID";

    private static final String UPLOAD_FILE_ACTION_EXTRA = PACKAGE_PREFIX+"INTENT_UPLOAD_FILE_ACTION";

    private static final String EXTERNAL_SITE_EXTRA = PACKAGE_PREFIX + "INTENT_EXTERNAL_SITE";

    private static final String HUB_ID_EXTRA = PACKAGE_PREFIX + "INTENT_HUB_ID";

    private static final String FILE_NAME_EXTRA = PACKAGE_PREFIX + "INTENT_FILE_NAME";

    private static final String FILE_PATH_EXTRA = PACKAGE_PREFIX + "INTENT_FILE_PATH";

    private static final String ENTITY_SOURCE_EXTRA = PACKAGE_PREFIX + "INTENT_ENTITY_SOURCE";

    public static final  String SWITCH_TO_UPLOADS_TAB_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_SWITCH_TO_UPLOADS_TAB";

    private static final String DUMMY_ID_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_UPLOAD_FILE_DUMMY_ID ";

    /**
     * Keys under which fetchContent puts lastUpdateTime and uploadedFile into the result bundle.
     */
    public static final String UPLOAD_TIME_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_UPLOAD_FILE_TIME";

    public static final String UPLOAD_ENTITY_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_UPLOAD_FILE_ENTITY";

    private static final String OPEN_FILE_DETAILS_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_OPEN_FILE_DETAILS";

    private static final String TRANSLATION_META_DATA_EXTRA = PACKAGE_PREFIX + "INTENT_EXTRA_TRANSLATION_META_DATA";

    /**
     * Rebuilds an upload intent from a stored PreUploadFileRequest, such as the JSON kept on a
     * placeholder row. Unlike newUploadIntent it inserts no rows and sets no
     * INTENT_IS_MODEL_EXTENSION extra, so fetchContent reads false for that flag.
     */
    public static Intent newUploadRequestIntent(Context context, PreUploadFileRequest request, UploadCallbackInfo callbackInfo) {

        String action = BaseService.getAction(context, SdkActions.Action_UploadFileService_uploadFileRequest, UploadFileService.class);
        Intent intent = new Intent(action);

        intent.putExtra(HUB_ID_EXTRA, request.getHubId());
        // The request keeps the upload action as raw JSON; it is parsed here and the uploadFile
        // action is taken out, the same type newUploadIntent stores under this key.
        NovaActions actions = new NovaActions(request.getActionsJson());
        intent.putExtra(UPLOAD_FILE_ACTION_EXTRA, actions.getActionByActionName(NovaActionsEnum.uploadFile));
        intent.putExtra(PARENT_FOLDER_ID_EXTRA, request.getFolderId());
        intent.putExtra(FILE_PATH_EXTRA, request.getFilePath());
        intent.putExtra(FILE_NAME_EXTRA, request.getFileName());
        intent.putExtra(ENTITY_SOURCE_EXTRA, request.getEntitySource());
        intent.putExtra(EXTERNAL_SITE_EXTRA, request.getExternalSite());
        intent.putExtra(OPEN_FILE_DETAILS_EXTRA, request.getOpenFileDetails());
        intent.putExtra(DUMMY_ID_EXTRA, request.getDummyId());
        intent.putExtra(TRANSLATION_META_DATA_EXTRA, callbackInfo);

        return intent;
    }

    /**
     * Builds the upload intent and also writes to the content provider: a placeholder FileEntity
     * whose id is dummyId, and the current user's info. uploadAction must not be null, because
     * toRawJson is called on it. onResponse calls this again to build the retry intent, so a
     * failed upload inserts its placeholder row a second time.
     */
    public static Intent newUploadIntent(Context context, NovaSingleAction uploadAction, String hubId, String folderId,
                                         String filePath, String fileName, EntitySource entitySource,
                                         String externalSite, OpenFileIntentData openFileDetails, long dummyId,
                                         boolean isModelExtension, UploadCallbackInfo callbackInfo) {

        String action = BaseService.getAction(context, SdkActions.Action_UploadFileService_uploadFileRequest, UploadFileService.class);
        Intent intent = new Intent(action);

        intent.putExtra(UPLOAD_FILE_ACTION_EXTRA, uploadAction);
        intent.putExtra(EXTERNAL_SITE_EXTRA, externalSite);
        intent.putExtra(HUB_ID_EXTRA, hubId);
        intent.putExtra(PARENT_FOLDER_ID_EXTRA, folderId);
        intent.putExtra(FILE_PATH_EXTRA, filePath);
        intent.putExtra(FILE_NAME_EXTRA, fileName);
        // A plain literal, not a prefixed key; fetchContent reads it under the same literal.
        intent.putExtra("INTENT_IS_MODEL_EXTENSION", isModelExtension);
        intent.putExtra(ENTITY_SOURCE_EXTRA, entitySource);
        intent.putExtra(OPEN_FILE_DETAILS_EXTRA, openFileDetails);
        intent.putExtra(DUMMY_ID_EXTRA, dummyId);
        intent.putExtra(TRANSLATION_META_DATA_EXTRA, callbackInfo);
        String uploadFileActionJson = uploadAction.toRawJson();

        final UserSession session = UserSession.getInstance();
        // hubId is only replaced after its extra was written, so the intent keeps a null hub id,
        // while the stored PreUploadFileRequest gets the session's hub.
        if(hubId == null ){
            hubId = session.getHub().id;
        }

        // The placeholder's id is the dummy id as a string; fetchContent finds the row with "_id =
        // dummyIdString".
        FileEntity file = FileEntity.newUploadFileInstance(String.valueOf(dummyId), filePath, fileName, externalSite);
        PreUploadFileRequest preUploadRequest = new PreUploadFileRequest(uploadFileActionJson, hubId, folderId, filePath,
                fileName, entitySource, externalSite, openFileDetails, dummyId);
        // Storing the pre-upload request on the row lets the upload be rebuilt later through
        // newUploadRequestIntent.
        file.preUploadFileRequestJson = AppUtils.toJson(preUploadRequest);
        context.getContentResolver().insert(file.contentUri(), file.toContentValues());
        context.getContentResolver().insert(UserInfoEntity.CONTENT_URI, session.getAccountInfo().userInfo.toContentValues());

            return intent;
    }

    /**
     * Uses the current time in milliseconds as the dummy id. That id also serves as the
     * notification id, and cast to int, which keeps only its low 32 bits, as the PendingIntent
     * request code.
     */
    public static Intent newUploadIntentNow(Context context, NovaSingleAction uploadAction, String hubId, String folderId,
                                            String filePath, String fileName, EntitySource entitySource,
                                            String externalSite, OpenFileIntentData openFileDetails,  boolean isModelExtension,
                                            UploadCallbackInfo callbackInfo) {

        return newUploadIntent(context, uploadAction, hubId, folderId, filePath, fileName, entitySource, externalSite,
                openFileDetails, System.currentTimeMillis(), isModelExtension, callbackInfo);
    }

    public UploadFileService() {
        super("UploadFileService");
    }

    /**
     * Both are set in onCreate, and the upload callback uses them for the hub fallback and the
     * network calls.
     */
    UserSession sdkInstance;

    A360NetworkClient apiController;

    @Override
    public void onCreate() {
        super.onCreate();

        sdkInstance = UserSession.getInstance();
        apiController = sdkInstance.accountController;
    }

    /**
     * Used to return the last update time in the result bundle
     */
    long lastUpdateTime;

    /**
     * The uploaded file is saved here and returned within the result bundle
     */
    FileEntity uploadedFile;

    /**
     * False until prepareUpload runs. While false, getFileId returns an empty string, so
     * fetchContent calls prepareUpload; after that it returns dummyIdString for the row delete or
     * update.
     */
    boolean hasFileId = false;

    /**
     * dummyId identifies the placeholder row and the notification; dummyIdString is the same value
     * used as an SQL argument. hubId may arrive null and is then filled from the session hub.
     */
    long dummyId;
    String hubId;
    String dummyIdString;

    @Override
    protected final ContentSource getContentSource(String actionName) {
        // uploads have no content source
        return null;
    }

    /**
     * Set by onResponse only for FileAlreadyExists, carrying the server's error code and message.
     * If it is still null at the end, fetchContent picks a plain success or failure.
     */
    ServiceResult result = null;

    /**
     * Runs one upload job. The placeholder check comes first, then the callback steps in order,
     * then status writes that depend on success. The result bundle carries the upload time and,
     * when set, the uploaded entity.
     */
    @Override
    protected final ServiceResult fetchContent(String actionName, Bundle bundle) {

        boolean successfulUpload;
        // These fields outlive a call, so the previous job's values are cleared before this one
        // starts.
        result = null;
        uploadedFile = null;
        hasFileId = false;

        if (actionEqual(SdkActions.Action_UploadFileService_uploadFileRequest, actionName)) {

            dummyId = bundle.getLong(DUMMY_ID_EXTRA);
            dummyIdString = String.valueOf(dummyId);
            Cursor cursor = getContentResolver().query(FileEntity.CONTENT_URI, null, "_id =? ",
                    new String[]{dummyIdString}, null);

            // Only a job whose placeholder row still exists goes on. Without that row, the job
            // returns success without uploading and without result extras. The cursor is closed on
            // both paths.
            if(cursor != null && cursor.moveToFirst()){
                cursor.close();
            } else {
                if(cursor != null){
                    cursor.close();
                }
                return ServiceResult.success();
            }
            hubId = bundle.getString(HUB_ID_EXTRA);
            final NovaSingleAction action = (NovaSingleAction) bundle.getSerializable(UPLOAD_FILE_ACTION_EXTRA);
            final String externalHubId = bundle.getString(EXTERNAL_SITE_EXTRA);

            final String parentFolderId = bundle.getString(PARENT_FOLDER_ID_EXTRA);

            final String filePath = bundle.getString(FILE_PATH_EXTRA);
            final String fileName = bundle.getString(FILE_NAME_EXTRA);
            // Defaults to false when the extra is absent, for example on intents built by
            // newUploadRequestIntent.
            final boolean isModelExtension = bundle.getBoolean("INTENT_IS_MODEL_EXTENSION");
            final EntitySource entitySource = (EntitySource) bundle.getSerializable(ENTITY_SOURCE_EXTRA);

            final OpenFileIntentData downloadTarget = (OpenFileIntentData)bundle.getSerializable(OPEN_FILE_DETAILS_EXTRA);

            final UploadCallbackInfo callbackInfo = (UploadCallbackInfo)bundle.getSerializable(TRANSLATION_META_DATA_EXTRA);

            // The callback reads the final locals above and shares fields with fetchContent;
            // notification and uploadedEntity exist only within this job.
            SyncRequest syncRequest = new SyncRequest<>(this, new SyncCallback<FileEntity, FileInfoResponse>() {

                public FileEntity uploadedEntity;
                NotificationCompat.Builder notification;
                public FileInfoResponse fileInfoResponse;


                // The status target names the FileEntity table, its "_id" column and its
                // "upload_status" column. fetchContent deletes through it on success and updates
                // the status on failure.
                @Override
                public UploadStatusTarget getStatusTarget() {
                    return new UploadStatusTarget(FileEntity.CONTENT_URI, "_id", "upload_status");
                }


                // On success it moves the notification to a non-final "processing" state. On
                // failure it posts a final notification. FileAlreadyExists also stores the server
                // error in result; other failures attach a tap intent that restarts this upload.
                @Override
                public void onResponse(BaseResponse response) {
                    int title;
                    int text;
                    PendingIntent onTouchIntent = null;

                    if (response != null && response.isSuccess()) {

                        title = SdkActions.upload_file_notification_processing_file_title;
                        text = SdkActions.upload_file_notification_processing_file_description;
                        NotificationHelper.updateNotificationResource(UploadFileService.this, notification, dummyId, title, text, null, false);  // no intent required


                    } else {

                        if (response != null && response.error.code == ErrorEnum.FileAlreadyExists.getErrorCode()) {
                            result = new ServiceResult(response.error.code, response.error.message);
                            title = 0;
                            text = SdkActions.upload_file_notification_file_already_exists;

                        } else {
                            title = SdkActions.new_content_notification_failure_descripion;
                            text = SdkActions.upload_file_notification_failure_title;

                            Intent notificationIntent = newUploadIntent(UploadFileService.this, action, hubId,
                                    parentFolderId, filePath, fileName, entitySource,
                                    externalHubId, downloadTarget, dummyId, isModelExtension, callbackInfo);
                            // The request code is (int) dummyId with FLAG_UPDATE_CURRENT, so a
                            // later failure of the same upload updates the extras of the existing
                            // pending intent instead of adding a new one.
                            onTouchIntent = PendingIntent.getService(UploadFileService.this, (int) dummyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        if(hubId == null){
                            hubId = sdkInstance.getHub().id;
                        }
                        NotificationHelper.updateNotificationResource(UploadFileService.this, notification, dummyId, text, title, onTouchIntent, true);
                    }

                }


                // Fills hubId from the session hub and switches getFileId to the dummy id. It
                // returns null, and fetchContent ignores the return value.
                @Override
                public FileEntity prepareUpload() {

                    if(hubId == null){
                        hubId = sdkInstance.getHub().id;
                    }

                    hasFileId = true; // getFileId() now returns the dummy id
                    return null; // no uploadEntity to save
                }

                // Runs on both branches. The thumbnail is pointed at the local file whenever
                // file_info is present, even for a failed response. The entity is saved as
                // COMPLETED only on success with file_info. On the failure branch the response is
                // null or unsuccessful, so this always returns false.
                @Override
                public boolean handleUploadResult(FileInfoResponse response) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (response != null && response.file_info != null){
                        response.file_info.setThumbnail("file://" + filePath);
                    }

                    boolean hasResponse = false;
                    if (response != null && response.isSuccess() && response.file_info != null) {

                        hasResponse = true;
                        FileEntity fileEntity = response.file_info;
                        fileEntity.uploadStatus = UploadStatus.COMPLETED.getStatusCode();
                        // Links the saved entity to this upload's notification id.
                        fileEntity.translationNotificationId = dummyId;
                        fileEntity.last_update = System.currentTimeMillis();
                        // The refresh flag is read from the job's extras under a literal key and
                        // defaults to false.
                        StorageService.saveFileEntity(getContentResolver(), fileEntity,
                                bundle.getBoolean("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", false), hubId, true);

                    }

                    return hasResponse;
                }

                // Makes the network upload and sets file_info's parent to the target folder, so
                // the entity saved later records that folder.
                @Override
                public FileInfoResponse performUpload() {
                    fileInfoResponse = apiController.uploadFile(
                        action, filePath, fileName, isModelExtension, entitySource, externalHubId);
                    if(fileInfoResponse != null && fileInfoResponse.file_info != null){
                        fileInfoResponse.file_info.parent = parentFolderId;
                    }
                    return fileInfoResponse;
                }

                // Called only after handleUploadResult returned true, so file_info is non-null.
                // setModelFields and setTranslationStatus must run before translatedStatus is
                // read. With no status, the entity becomes the result's uploadedFile and a final
                // notification is posted. Otherwise translation may be triggered and a translation
                // check is scheduled, which needs a non-null downloadTarget.
                @Override
                public void handleFileInfo(BaseResponse baseResponse) {
                    FileInfoResponse response = (FileInfoResponse)baseResponse;
                    uploadedEntity = response.file_info;
                    uploadedEntity.setModelFields();

                    uploadedEntity.setTranslationStatus();

                    String externalHubId = response.file_info.externalSite;
                    if(uploadedEntity.translatedStatus == null){
                        uploadedFile = uploadedEntity;
                        int title = SdkActions.upload_file_notification_translation_ready_title;
                        int text = SdkActions.upload_file_notification_translation_ready_description;
                        PendingIntent onTouchIntent = buildLaunchIntent();

                        NotificationHelper.updateNotificationResource(UploadFileService.this, notification, dummyId, title, text, onTouchIntent, true);

                    } else {

                        if(uploadedEntity.translatedStatus == TranslationStatus.NoTranslation && uploadedEntity.getTriggerTranslationAction() != null){
                            apiController.fetchBaseResponse(uploadedEntity.getTriggerTranslationAction());
                        }

                        FileEntity.setTranslationNotificationType(getContentResolver(),
                                uploadedEntity.id, null, RequestTranslationType.UploadedFile, false, false);


                        FileTranslationUpdatesService.scheduleTranslationCheck(UploadFileService.this,
                                downloadTarget.activityToOpenFile, callbackInfo);
                    }
                }

                /**
                 * Calculates the pending intent to open the file detail view.
                 */
                private PendingIntent buildLaunchIntent() {

                    // Returns null when the activity class cannot be loaded or downloadTarget is
                    // null, and that null is passed on to the notification update. The request
                    // code is again (int) dummyId.
                    PendingIntent resultPendingIntent = null;
                    try {

                        Class activityToRun = Class.forName(downloadTarget.activityToOpenFile);
                        FileLaunchData launchData = new FileLaunchData(uploadedEntity, hubId, FileLaunchSource.Intent, FileLaunchReason.FileUploaded);

                        // Creates an explicit intent for an Activity in your app
                        Intent resultIntent = new Intent(UploadFileService.this, activityToRun);
                        resultIntent.putExtra(downloadTarget.intentExtraForFileEntity, launchData);


                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(UploadFileService.this);

                        // Adds the back stack for the Intent (but not the Intent itself)
                        stackBuilder.addParentStack(activityToRun);

                        // Adds the Intent that starts the Activity to the top of the stack
                        stackBuilder.addNextIntent(resultIntent);

                        resultPendingIntent = stackBuilder.getPendingIntent((int)dummyId, PendingIntent.FLAG_UPDATE_CURRENT);

                    } catch (ClassNotFoundException | IllegalArgumentException | NullPointerException e){
                        e.printStackTrace();
                    }
                    return resultPendingIntent;
                }

                // Posts the first notification under dummyId and keeps its builder. onResponse and
                // handleFileInfo update that builder, so this must run before them.
                @Override
                public void showNotification() {
                    notification = NotificationHelper.postNotification(UploadFileService.this, dummyId,
                            getString(SdkActions.upload_file_notification_title));
                }

                @Override
                public String getFileId() {
                    if(hasFileId){
                        return dummyIdString;
                    }
                    return "";
                }

                // The hub id goes into the URI query, so prepareUpload has to run first to fill
                // hubId.
                @Override
                public void markSyncing() {
                    ContentValues uploadFileValues = new ContentValues();
                    uploadFileValues.put("upload_status", UploadStatus.SYNCING.getStatusCode());
                    Uri uri = Uri.parse(FileEntity.CONTENT_URI.toString() + "?hub_id=" + hubId);
                    getContentResolver().update(uri, uploadFileValues, "_id =? ", new String[]{dummyIdString});
                }
            });

            // hasFileId was reset at the start, so getFileId returns an empty string here and
            // prepareUpload always runs. After it, getFileId returns dummyIdString, the id used by
            // the delete and update below.
            if(TextUtils.isEmpty(syncRequest.callback.getFileId())){
                syncRequest.callback.prepareUpload();
            }

            syncRequest.callback.markSyncing();

            syncRequest.callback.showNotification();
            BaseResponse response = syncRequest.callback.performUpload();
            if (response != null && response.isSuccess()) {
                successfulUpload = true;
            } else {
                successfulUpload = false;
            }

            // onResponse runs before the status writes, so the notification and any
            // FileAlreadyExists result are in place whichever branch follows.
            syncRequest.callback.onResponse(response);
            UploadStatusTarget statusTarget = syncRequest.callback.getStatusTarget();
            if (successfulUpload) {
                // The placeholder row is deleted, through a URI carrying WITHOUT_NOTIFY, before
                // handleUploadResult saves the server's entity.
                Uri noNotifyUri = Uri.parse(statusTarget.uri.toString() + "?WITHOUT_NOTIFY");
                syncRequest.context.getContentResolver().delete(noNotifyUri, statusTarget.idColumn + "=?", new String[]{syncRequest.callback.getFileId()});
                // This can turn a server success into a failure when the response has no
                // file_info; handleFileInfo is then skipped and the result is a failure.
                successfulUpload = syncRequest.callback.handleUploadResult(response);
                // Runs only when handleUploadResult reports a response carrying file_info.
                if (successfulUpload) {
                    syncRequest.callback.handleFileInfo(response);
                }

            } else {
                // The placeholder row is kept with FAILED or ALREADY_EXISTS, so it stays available
                // to the retry intent and to the check at the start of the next job.
                UploadStatus uploadStatus = UploadStatus.FAILED;
                if (response != null && response.error.code == ErrorEnum.FileAlreadyExists.getErrorCode()) {
                    uploadStatus = UploadStatus.ALREADY_EXISTS;
                }

                ContentValues uploadFileValues = new ContentValues();
                uploadFileValues.put(statusTarget.statusColumn, uploadStatus.getStatusCode());
                syncRequest.context.getContentResolver().update(statusTarget.uri, uploadFileValues, statusTarget.idColumn + "=?", new String[]{syncRequest.callback.getFileId()});
                successfulUpload = syncRequest.callback.handleUploadResult(response);
            }

        } else {
            successfulUpload = false;
        }

        // A result stored by onResponse takes precedence, so FileAlreadyExists returns the
        // server's code and message rather than a plain failure.
        if (result == null) {
            if (successfulUpload) {
                result = ServiceResult.success();
            } else {
                result = ServiceResult.failure();
            }
        }

        result.getBundle().putLong(UPLOAD_TIME_EXTRA, lastUpdateTime);
        // uploadedFile is null unless handleFileInfo found no translation status.
        result.getBundle().putSerializable(UPLOAD_ENTITY_EXTRA, uploadedFile);

        return result;
    }

}
