/*
 * A background service that runs five actions on a file's comments: fetching them, posting a new
 * or retried comment, replying, deleting, and downloading markup SVGs. The static methods build
 * Intents whose action strings come from BaseService.getAction and whose data travels under the
 * namespaced extra keys below. Some of these methods return the Intent to the caller, and the rest
 * send it at once through IntentAccessor. The RefreshableService base calls shouldRefresh,
 * getContentSource and fetchContent, and fetchContent branches on the action, calls the network
 * through the account controller and writes results into the FileCommentEntity table. Rows there
 * carry IS_SYNCING, IS_FAILED and IS_BLOCKED flags that track pending posts and deletes.
 */
package com.evrinex.sdk.controller.service.content.comments;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.RefreshableService;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.helpers.util.FileLoader;
import com.evrinex.helpers.util.ManifestData;
import com.evrinex.helpers.util.ManifestAsset;
import com.evrinex.helpers.util.ManifestRequest;
import com.evrinex.helpers.util.ManifestLoader;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.ManifestJson;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.file_comments.DownloadMarkupData;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.evrinex.sdk.model.entities.file_comments.OxygenUser;
import com.evrinex.sdk.model.requests.AddFileCommentRequest;
import com.evrinex.sdk.model.responses.FileCommentsResponse;
import com.evrinex.sdk.model.responses.SingleFileCommentResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service to retrieve file's comments, and to create a comment<br>
 * Once a service is finished, it saves the new content in the
 * Comments table, So that new data can be queried from there<br>
 * A service is needed in order to run on the background
 */
public class FileCommentsService extends RefreshableService {

    /**
     * Static, so every instance shares it. It is set in onCreate and supplies the current user's
     * full name for locally created comments.
     */
    private static UserSession userSession;
    /**
     * The account controller from the session. Every network request in fetchContent goes through
     * it together with the bundle from createAuthBundle().
     */
    private A360NetworkClient controller;
    private Application application;
    /**
     * Prefix for the extra keys below, concatenated with no separator, so keys read like the
     * package name immediately followed by INTENT_FILE_ID.
     */
    private static final String packageName = FileCommentsService.class.getPackage().getName();
    /**
     * Holds a local row _id: retryComment uses it for the row to resend, and deleteComment uses it
     * for the row to block and remove.
     */
    public static final String extraTempCommentId = packageName + "INTENT_TEMPORARY_DUMMY_COMMENT_ID";
    public static final String extraFileId = packageName + "INTENT_FILE_ID";
    public static final String extraCommentMessage = packageName + "INTENT_COMMENT_MESSAGE";
    public static final String extraSheetGuid = packageName + "INTENT_SHEET_GUID";
    public static final String extraCameraJson = packageName + "INTENT_CAMERA_JSON";
    public static final String extraMarkupSvgPath = packageName + "INTENT_MARKUP_SVG_PATH";
    public static final String extraMarkupScreenshotPath = packageName + "INTENT_MARKUP_SCREENSHOT_PATH";
    public static final String extraVersionId = packageName + "INTENT_VERSION_ID";
    public static final String extraObjectInfo = packageName + "INTENT_OBJECT_INFO";
    public static final String extraPointInfo = packageName + "INTENT_POINT_INFO";
    public static final String extraSingleAction = packageName + "INTENT_SINGLE_ACTION";
    public static final String extraParentId = packageName + "INTENT_PARENT_ID";
    /**
     * Private, so only createGetCommentsIntent sets it, and the getComments branch reads it back
     * as a ManifestRequest.
     */
    private static final String extraModelData = packageName + "INTENT_MODEL_DATA";
    public static final String extraDownloadMarkupData = packageName + "INTENT_DOWNLOAD_MARKUP_DATA";
    /**
     * Created lazily in prepareComment and then reused for every comment this instance serializes.
     */
    private ObjectWriter jsonWriter;

    public FileCommentsService() {
        super("FileCommentsService");
    }

    /**
     * Create an intent for getting the file's comments
     *
     * @param context        the calling context
     * @param fileId         the file id
     * @param refresh        should the service refresh the file's comments
     * @param extraModelInfo params that are needed to make sure the external object ids file of the data is also downloaded and can be used later for 3D / 2D comments
     * @return the intent that will start the service
     */
    public static Intent createGetCommentsIntent(Context context,
                                                 String fileId,
                                                 boolean refresh,
                                                 ManifestRequest extraModelInfo) {
        // fetchContent compares this same action string with actionEqual to pick its branch.
        String action = BaseService.getAction(context, SdkActions.Action_FileCommentsService_getComments, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(extraFileId, fileId);
        // The ManifestRequest is stored as a Serializable and later cast back, and its prefix and
        // url select the cached objects_ids.json row.
        intent.putExtra(extraModelData, extraModelInfo);
        putRefreshRateExtra(intent, refresh);

        // Returned rather than sent, so the caller starts the service itself, unlike
        // deleteComment, retryComment and startDownloadSvgs.
        return intent;
    }

    /**
     * Creates an intent to add a new comment to a file
     *
     * @param context           the calling context
     * @param fileId            the file id
     * @param versionId         the file version id
     * @param commentMessage    the comment message
     * @param sheetGuid         the comment's sheet id
     * @param cameraJson        the comment's camera position in JSON (3D)
     * @param markupSvgPath     the svg file path (2D)
     * @param markupScreenshotPath the screenshot image of the markup (2D)
     * @param fileObjectInfo    the comment's object ids (3D)
     * @param fileCommentPointInfo the comment's point info
     * @return the intent that will start the service
     */
    public static Intent createAddCommentIntent(Context context,
                                                String fileId,
                                                String versionId,
                                                String commentMessage,
                                                String sheetGuid,
                                                String cameraJson,
                                                String markupSvgPath,
                                                String markupScreenshotPath,
                                                List<FileCommentObjectInfo> fileObjectInfo,
                                                ArrayList<FileCommentPointInfo> fileCommentPointInfo) {
        // No temporary comment id is set, so fetchContent takes the new-comment path and builds a
        // local row from these extras.
        String action = BaseService.getAction(context, SdkActions.Action_FileCommentsService_addComment, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(extraFileId, fileId);
        intent.putExtra(extraVersionId, versionId);
        intent.putExtra(extraCommentMessage, commentMessage);
        intent.putExtra(extraSheetGuid, sheetGuid);
        intent.putExtra(extraCameraJson, cameraJson);
        intent.putExtra(extraMarkupSvgPath, markupSvgPath);
        intent.putExtra(extraMarkupScreenshotPath, markupScreenshotPath);
        // A List parameter has to be cast to Serializable for putExtra. The point info is already
        // an ArrayList, so it goes in directly.
        intent.putExtra(extraObjectInfo, (Serializable) fileObjectInfo);
        intent.putExtra(extraPointInfo, fileCommentPointInfo);

        return intent;
    }

    /**
     * Builds a reply intent. fetchContent needs the parent id to load the parent row locally, and
     * uses the file id to stamp the reply before the parent row is rewritten.
     */
    public static Intent createAddReplyIntent(Context context,
                                                String fileId,
                                                String versionId,
                                                String commentMessage,
                                                String parentId) {
        String action = BaseService.getAction(context, SdkActions.Action_FileCommentsService_addReply, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(extraFileId, fileId);
        intent.putExtra(extraVersionId, versionId);
        intent.putExtra(extraCommentMessage, commentMessage);
        intent.putExtra(extraParentId, parentId);

        return intent;
    }

    /**
     * Finds every row flagged IS_FAILED = 1 and sends one addComment intent per row through
     * retryComment. The cursor is closed in finally even when a send throws.
     */
    public static void retryFailedComments(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                    "file_comment__IS_FAILED = ? ",
                    new String[]{"1"},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The row is mapped to an entity only to get its file id and local id for the
                    // retry intent.
                    FileCommentEntity unsynced = FileCommentEntity.createFromCursor(FileCommentEntity.class, cursor);
                    retryComment(context, unsynced.fileId, unsynced.id);
                } while (cursor.moveToNext());
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Sends at once with the caller's callback. The server delete action travels as a serializable
     * extra, and the comment id goes under extraTempCommentId, where the delete branch reads it.
     */
    public static void deleteComment(Context context,
                                     NovaActions.NovaSingleAction action,
                                     String commentId,
                                     ServiceCallback serviceCallback) {
        String reqAction = BaseService.getAction(context, SdkActions.Action_FileCommentsService_deleteComment, FileCommentsService.class);
        Intent intent = new Intent(reqAction);
        intent.putExtra(extraSingleAction, action);
        intent.putExtra(extraTempCommentId, commentId);
        IntentAccessor.send(context, intent, serviceCallback);
    }

    /**
     * Uses the same addComment action as createAddCommentIntent but carries only the file id and
     * row id, so fetchContent reloads the stored row instead of building a new one. No callback is
     * passed.
     */
    public static void retryComment(Context context,
                                    String fileId,
                                    String commentId) {
        String action = BaseService.getAction(context, SdkActions.Action_FileCommentsService_addComment, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(extraFileId, fileId);
        intent.putExtra(extraTempCommentId, commentId);
        IntentAccessor.send(context, intent, null);
    }

    /**
     * Sends the whole list in one intent. The service skips entries already present in local
     * storage.
     */
    public static void startDownloadSvgs(Context context, ArrayList<DownloadMarkupData> markupDataList) {
        String action = BaseService.getAction(context, SdkActions.Action_FileCommentsService_downloadSvgs, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(extraDownloadMarkupData, markupDataList);
        IntentAccessor.send(context, intent, null);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // These fields must be set before fetchContent runs, because every branch that reaches the
        // network uses controller.
        application = (Application) getApplicationContext();
        userSession = UserSession.getInstance();
        controller = userSession.accountController;
    }

    @Override
    protected final boolean shouldRefresh(String action, Bundle extras) {
        // For getComments the refresh check is keyed by the file id column, so each file's
        // comments age separately. Every other action uses the base check for the action alone.
        if (actionEqual(SdkActions.Action_FileCommentsService_getComments, action)) {
            return isRefreshNeededForKey(action, null, "file_comment__fileId", extras.getString(extraFileId));
        }
        return isRefreshNeeded(action, null);
    }

    @Override
    protected final ContentSource getContentSource(String action) {
        if (actionEqual(SdkActions.Action_FileCommentsService_getComments, action)) {
            // 1 * 60 * 1000 = 60000 ms, one minute, with the comment table as the backing content.
            return new ContentSource(this, 1 * 60 * 1000, FileCommentEntity.CONTENT_URI);
        }
        // Other actions have no cached content source.
        return null;
    }

    @Override
    protected final ServiceResult fetchContent(String action, Bundle extras) {
        FileEntity file = null;

        String fileId = null;
        // The file row is looked up only when a file id was sent. The delete and downloadSvgs
        // intents carry none, so file stays null for them, and those branches never use it.
        if (extras.containsKey(extraFileId)) {
            fileId = extras.getString(extraFileId);
            file = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), fileId);
        }

        // Only the reply and SVG download branches set this. The other branches return their own
        // result or fall through to failure.
        boolean isSuccess = false;

        if (actionEqual(SdkActions.Action_FileCommentsService_getComments, action)) {
            // Comments are requested through the file's getCommentsViewer action before the
            // object-id work, and the response is handled afterwards.
            FileCommentsResponse commentsResponse = controller.requestAction(file.getAction(NovaActions.NovaActionsEnum.getCommentsViewer), FileCommentsResponse.class, controller.createAuthBundle());

            try {
                // A local ManifestJson row for objects_ids.json matching this model's prefix and
                // url is reused if present. Otherwise the manifest is loaded and the asset is
                // searched for.
                ManifestRequest data = (ManifestRequest) extras.getSerializable(extraModelData);
                Cursor manifestJsonCursor = getContentResolver().query(ManifestJson.CONTENT_URI, null,
                        "model_guid = ? AND model_url = ? And asset_name =? ",
                        new String[]{data.prefix, data.url, "objects_ids.json"},
                        null);
                // On a fresh cursor moveToNext moves to the first row. The cursor is closed in
                // both branches before any further content resolver work.
                if (manifestJsonCursor.moveToNext()) {
                    ManifestJson manifestJson = ManifestJson.createFromCursor(ManifestJson.class, manifestJsonCursor);
                    AppUtils.closeCursor(manifestJsonCursor);
                    storeExternalIds(manifestJson.localUri, data);
                } else {
                    AppUtils.closeCursor(manifestJsonCursor);
                    ManifestData manifestData = ManifestLoader.loadManifest(this, data, new String[]{"objects_ids.json"}).manifest;
                    // Look for the object ids file among the manifest entries
                    ManifestAsset objectIdsEntry = null;
                    // Each level is checked for null before the entries are searched. An entry
                    // matches when its message equals the asset name.
                    if (manifestData != null && manifestData.entries != null && manifestData.entries.results != null) {
                        for (ManifestAsset entry : manifestData.entries.results) {
                            if (entry != null && entry.message != null && entry.message.equals("objects_ids.json")) {
                                objectIdsEntry = entry;
                                break;
                            }
                        }
                    }
                    if (objectIdsEntry != null) {
                        storeExternalIds(objectIdsEntry.localPath, data);
                        // The found asset is recorded, so the next fetch for this model takes the
                        // cached branch above.
                        ManifestJson manifestJson = new ManifestJson(objectIdsEntry);
                        getContentResolver().insert(ManifestJson.CONTENT_URI, manifestJson.toContentValues());
                    }
                }
            } catch (IOException e) {
                // A manifest load failure is only logged, and the comments response is still saved
                // below.
                e.printStackTrace();
            }

            if (commentsResponse != null && commentsResponse.isSuccess()) {

                // For each comment that has an external object to translate, a Long is looked up
                // for its object id value in the table filled by storeExternalIds. When one is
                // found, an object info of type ID_TYPE_LMV with that number is appended to the
                // comment.
                for(FileCommentEntity comment : commentsResponse.comments) {
                    FileCommentObjectInfo externalObjectToTranslate = comment.getExternalObjectsToTranslate();
                    if(externalObjectToTranslate != null) {
                        Long adsk_external_id = LmvExternalDataEntity.getLmvExternalDataSync(getContentResolver(), externalObjectToTranslate.getObjectIdValue());
                        if(adsk_external_id != null) {
                            FileCommentObjectInfo objectInfo = new FileCommentObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_LMV.code, String.valueOf(adsk_external_id), FileCommentObjectInfo.TYPE_OBJECT);
                            comment.fileCommentObjectInfo.add(objectInfo);
                        }
                    }
                }

                // Only this file's rows that are neither syncing nor failed are deleted before the
                // bulk insert. Pending and failed local comments therefore survive a refresh. The
                // delete goes through the WITHOUT_NOTIFY URI, while saveComments inserts through
                // the plain URI.
                String withoutNotify = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY").toString();
                getContentResolver().delete(Uri.parse(withoutNotify),
                        "file_comment__fileId = ? and file_comment__IS_SYNCING = ? and file_comment__IS_FAILED = ? ",
                        new String[] {fileId, "0", "0"});
                try {
                    saveComments(commentsResponse.comments, fileId);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            // The response is wrapped whether it is null, failed or successful.
            return new ServiceResult(commentsResponse);
        }

        if (actionEqual(SdkActions.Action_FileCommentsService_addComment, action)) {
            byte[] svgFile = null;
            byte[] screenShot = null;
            FileCommentEntity comment = null;

            try {
                // A retry reuses the stored row and flags it syncing and not failed before the
                // upload, so retryFailedComments will not pick it up meanwhile.
                if(extras.containsKey(extraTempCommentId) && !extras.getString(extraTempCommentId).isEmpty()) {
                    Cursor cursor = getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                            "_id = ? ",
                            new String[]{extras.getString(extraTempCommentId)},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        comment = FileCommentEntity.createFromCursor(FileCommentEntity.class, cursor);

                        ContentValues cv = new ContentValues();
                        cv.put("file_comment__IS_SYNCING", true);
                        cv.put("file_comment__IS_FAILED", false);

                        getContentResolver().update(FileCommentEntity.CONTENT_URI, cv,
                                "_id = ? ",
                                new String[]{comment.id});
                    }
                    // If no row matched the id, comment stays null and the check below returns
                    // failure.
                    AppUtils.closeCursor(cursor);
                } else {
                    String commentMessage = extras.getString(extraCommentMessage);
                    String sheetGuid = extras.getString(extraSheetGuid);
                    String cameraJson = extras.getString(extraCameraJson);
                    String markupSvgPath = extras.getString(extraMarkupSvgPath);
                    String markupScreenshotPath = extras.getString(extraMarkupScreenshotPath);
                    String versionId = extras.getString(extraVersionId);
                    List<FileCommentObjectInfo> fileObjectInfo = (List<FileCommentObjectInfo>)extras.getSerializable(extraObjectInfo);
                    List<FileCommentPointInfo> fileCommentPointInfo = (List<FileCommentPointInfo>)extras.getSerializable(extraPointInfo);

                    // New comment: a placeholder user carrying only the current user's full name.
                    // The first constructor argument is the current time in milliseconds.
                    OxygenUser tempDummyUser = new OxygenUser();
                    tempDummyUser.name = userSession.getAccountInfo().userInfo.getFullName();
                    comment = new FileCommentEntity(System.currentTimeMillis(), tempDummyUser, fileId, versionId, commentMessage, sheetGuid, cameraJson, markupSvgPath, markupScreenshotPath, fileObjectInfo, fileCommentPointInfo);
                    // The row is inserted before the network call, so it exists locally even if
                    // the upload fails and can then be flagged for retry.
                    saveComment(comment, fileId);
                }

                if (comment == null) {
                    return ServiceResult.failure();
                }

                // Markup files are read from the stored paths. readFileBytes throws IOException
                // when the read gives null, which lands in the catch below.
                if (comment.markupSvgPath != null) {
                    svgFile = readFileBytes(comment.markupSvgPath);
                }
                if (comment.markupScreenshotPath != null) {
                    screenShot = readFileBytes(comment.markupScreenshotPath);
                }
                // Needs the file row found from extraFileId, since the post action comes from it.
                NovaActions.NovaSingleAction postAction = file.getAction(NovaActions.NovaActionsEnum.postCommentViewer);
                // A markup comment is sent when there is an svg, otherwise a plain comment
                AddFileCommentRequest request = svgFile == null
                        ? AddFileCommentRequest.createFileCommentRequest(comment.message, comment.sheetGuid,
                        comment.cameraJson, comment.fileCommentObjectInfo, comment.fileCommentPointInfo)
                        : AddFileCommentRequest.createFileMarkupCommentRequest(comment.sheetGuid, comment.cameraJson,
                        svgFile, screenShot);
                SingleFileCommentResponse addCommentResponse = controller.requestActionWithObject(
                        postAction,
                        SingleFileCommentResponse.class,
                        request,
                        controller.createAuthBundle());

                // On success the local placeholder row is deleted and the server's comment_info is
                // saved under the same file id. Otherwise the row is flagged not syncing and
                // failed, so retryFailedComments will resend it.
                if (addCommentResponse != null && addCommentResponse.isSuccess()) {

                    String withoutNotify = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY").toString();
                    getContentResolver().delete(Uri.parse(withoutNotify),
                            "_id = ? ",
                            new String[]{comment.id});

                    saveComment(addCommentResponse.comment_info, fileId);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("file_comment__IS_SYNCING", false);
                    cv.put("file_comment__IS_FAILED", true);

                    getContentResolver().update(FileCommentEntity.CONTENT_URI, cv,
                            "_id = ? ",
                            new String[]{comment.id});
                }

                // The response is returned in both cases, so callers see the server result as well
                // as the table change.
                return new ServiceResult(addCommentResponse);
            }
            catch (IOException e) {
                // Error reading files during upload, indicate failure
                if (comment != null) {
                    // Same flags as a rejected upload. The method then leaves this branch, no
                    // later action matches, and the final failure result is returned.
                    ContentValues cv = new ContentValues();
                    cv.put("file_comment__IS_SYNCING", false);
                    cv.put("file_comment__IS_FAILED", true);

                    getContentResolver().update(FileCommentEntity.CONTENT_URI, cv,
                            "_id = ? ",
                            new String[]{comment.id});
                }
            }
        }

        if (actionEqual(SdkActions.Action_FileCommentsService_addReply, action)) {
            // Requires a parent id and a local parent row that reports canReply(). Otherwise no
            // request is made and failure is returned.
            if(extras.containsKey(extraParentId)) {
                FileCommentEntity parentComment = BaseEntity.queryEntityById(FileCommentEntity.class,
                        FileCommentEntity.CONTENT_URI,
                        getContentResolver(),
                        extras.getString(extraParentId));
                if(parentComment != null && parentComment.canReply()) {
                    // The reply carries only the message and goes to the parent's own reply action
                    // rather than the file's post action.
                    SingleFileCommentResponse addCommentResponse = controller.requestActionWithObject(
                            parentComment.getReplyOnCommentAction(),
                            SingleFileCommentResponse.class,
                            AddFileCommentRequest.createFileCommentRequest(extras.getString(extraCommentMessage), null, null, null, null),
                            controller.createAuthBundle());

                    if (addCommentResponse != null && addCommentResponse.isSuccess()) {

                        String parentId = extras.getString(extraParentId);

                        // After success the parent row is read again, and the reply is added at
                        // index 0 of its replies.
                        Cursor cursor = getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                                "_id = ? ",
                                new String[] {parentId},
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            parentComment = FileCommentEntity.createFromCursor(FileCommentEntity.class, cursor);
                            if(parentComment != null) {
                                if(addCommentResponse.comment_info != null) {
                                    addCommentResponse.comment_info.fileId = fileId;
                                }
                                parentComment.replies.add(0, addCommentResponse.comment_info);
                                // prepareComment recomputes contentJsonAll, so the stored JSON
                                // includes the new reply before the whole parent row is updated.
                                prepareComment(parentComment, fileId);
                                getContentResolver().update(Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY"), parentComment.toContentValues(),
                                "_id = ? ",
                                new String[] {parentId});
                                isSuccess = true;
                            }
                        }
                        AppUtils.closeCursor(cursor);

                    } else {
                        // A failed reply returns the server response directly instead of the
                        // generic failure.
                        return new ServiceResult(addCommentResponse);
                    }
                }
            }
        }

        if (actionEqual(SdkActions.Action_FileCommentsService_deleteComment, action)) {
            // Both the comment id and the server action must be present, otherwise the result is
            // failure.
            if (extras.containsKey(extraTempCommentId) && extras.containsKey(extraSingleAction)) {

                String commentId = extras.getString(extraTempCommentId);
                // The row is flagged blocked while the request runs. On success it is deleted,
                // otherwise the flag is cleared.
                setBlocked(commentId, true);
                BaseResponse deleteCommentResponse = controller.requestAction(
                        (NovaActions.NovaSingleAction)extras.getSerializable(extraSingleAction),
                        BaseResponse.class,
                        controller.createAuthBundle());

                if (deleteCommentResponse != null && deleteCommentResponse.isSuccess()) {

                    String withoutNotify = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY").toString();
                    getContentResolver().delete(Uri.parse(withoutNotify),
                            "_id = ? ",
                            new String[]{commentId});
                } else {
                    setBlocked(commentId, false);
                }

                return new ServiceResult(deleteCommentResponse);
            }
        }

        if (actionEqual(SdkActions.Action_FileCommentsService_downloadSvgs, action)) {
            ArrayList<DownloadMarkupData> dataList = (ArrayList<DownloadMarkupData>)extras.getSerializable(extraDownloadMarkupData);
            // Entries already in local storage are skipped. isSuccess is set after the loop
            // whatever the download calls did.
            for(DownloadMarkupData markupData : dataList) {
                if (!markupData.isMarkupInLocalStorage(this)) {
                    DownloadUtils.downloadFile(markupData.remoteUrl, markupData.storageUrl(FileCommentsService.this), null, false);
                }
            }
            isSuccess = true;
        }

        // Reached by the reply and SVG branches, and by any branch that did not return its own
        // result.
        if (isSuccess) {
            return ServiceResult.success();
        }
        return ServiceResult.failure();
    }

    /**
     * Each comment is stamped and serialized first, then the whole list is written in one
     * bulkInsert.
     */
    private void saveComments(BaseApiEntitiesList<FileCommentEntity> commentEntities, String fileId) throws JsonProcessingException {
        for (FileCommentEntity commentEntity : commentEntities) {
            prepareComment(commentEntity, fileId);
        }
        ContentValues[] contentValues = commentEntities.toContentValues();
        getContentResolver().bulkInsert(FileCommentEntity.CONTENT_URI, contentValues);
    }

    /**
     * Single-row form of saveComments, used for the local placeholder and for the server's new
     * comment.
     */
    private void saveComment(FileCommentEntity commentEntity, String fileId) throws JsonProcessingException {
        prepareComment(commentEntity, fileId);
        ContentValues contentValues = commentEntity.toContentValues();
        getContentResolver().insert(FileCommentEntity.CONTENT_URI, contentValues);
    }

    private void storeExternalIds(String localPath, ManifestRequest data) {
        // The whole external-id table is cleared first, so it holds ids for one model at a time.
        // For example, a file containing ["a","b","c"] becomes rows (0,url,prefix,"a"),
        // (1,url,prefix,"b") and (2,url,prefix,"c"). Any Throwable is swallowed, which leaves the
        // table empty.
        getContentResolver().delete(LmvExternalDataEntity.CONTENT_URI, null, null);
        try {
            Object[] ids = readObjectsFromFile(localPath, Object[].class);
            if (ids != null && ids.length > 0) {
                BaseApiEntitiesList<LmvExternalDataEntity> externalDataEntries = new BaseApiEntitiesList<>();
                long counter = 0L;
                for (Object id : ids) {
                    // The counter gives each element its position in the JSON array, and
                    // String.valueOf stores the element as text whatever type it parsed to.
                    LmvExternalDataEntity externalDataEntity = new LmvExternalDataEntity(Long.valueOf(counter), data.url, data.prefix, String.valueOf(id));
                    externalDataEntries.add(externalDataEntity);
                    counter++;
                }
                getContentResolver().bulkInsert(LmvExternalDataEntity.CONTENT_URI, externalDataEntries.toContentValues());
            }
        } catch (Throwable t) {
            // Failing to read the external ids is not fatal
        }
    }

    /**
     * Sets or clears IS_BLOCKED on one row through the WITHOUT_NOTIFY URI. The delete branch uses
     * it to mark a comment while its delete request is pending.
     */
    private void setBlocked(String commentId, boolean isBlocked) {
        String withoutNotify = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY").toString();
        ContentValues cv = new ContentValues();
        cv.put("file_comment__IS_BLOCKED", isBlocked);
        getContentResolver().update(Uri.parse(withoutNotify), cv,
                "_id = ? ",
                new String[]{commentId});
    }

    /**
     * Reads the whole file into a byte array sized from the channel, decodes it with the platform
     * default charset and parses it with AppUtils.fromJson into the given array class. The file is
     * closed in finally.
     */
    private static <T> T[] readObjectsFromFile(String localPath, Class cls) throws IOException {
        RandomAccessFile file = new RandomAccessFile(localPath, "r");
        byte[] bytes = new byte[(int) file.getChannel().size()];
        try {
            file.readFully(bytes);
            String objectsIdsJson = new String(bytes);
            return (T[]) (Object[]) AppUtils.fromJson(objectsIdsJson, cls);
        } finally {
            file.close();
        }
    }

    /**
     * Stamps the file id and links any markup download data to the comment id, then serializes the
     * entity into contentJsonAll. Because of this order the stored JSON carries both values.
     */
    private void prepareComment(FileCommentEntity commentEntity, String fileId) {
        if (commentEntity != null) {
            commentEntity.fileId = fileId;
            if (commentEntity.downloadMarkupData != null) {
                commentEntity.downloadMarkupData.commentId = commentEntity.id;
            }
        }

        if (jsonWriter == null) {
            jsonWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
        }
        try {
            commentEntity.contentJsonAll = jsonWriter.writeValueAsString(commentEntity);
        } catch (JsonProcessingException e) {
            // A serialization error is only logged, and contentJsonAll keeps whatever value it
            // had.
            e.printStackTrace();
        }
    }

    /**
     * Turns a null read into an IOException, so the addComment branch handles an unreadable markup
     * file through its catch and flags the row as failed.
     */
    private static byte[] readFileBytes(String filePath) throws IOException {
        byte[] data = FileLoader.readFileBytes(filePath);
        if (data == null) {
            throw new IOException("Unable to read file from storage.");
        }
        return data;
    }
}
