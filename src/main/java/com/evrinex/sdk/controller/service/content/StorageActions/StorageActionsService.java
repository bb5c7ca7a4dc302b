/*
 * Runs two storage requests delivered as intents: deleting a stored entity on the server, and
 * reporting that a file was viewed. The static factories put the action and extras that
 * fetchContent later reads back under the same keys. The network client is taken from the user
 * session in onCreate, so fetchContent depends on onCreate having run. A delete marks the local
 * row as pending deletion before the network call, then either rolls that mark back or removes the
 * row from both the storage and the search tables.
 */
package com.evrinex.sdk.controller.service.content.StorageActions;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.RefreshableService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;

/**
 * This service provides all storage actions - delete file etc.
 */
public class StorageActionsService extends RefreshableService
{
    /**
     * Static, so it is shared by every instance; it is reassigned from the session singleton in
     * each onCreate.
     */
    private static UserSession sdk;
    private Application application;
    /**
     * Network client used by both actions; it stays null until onCreate copies it from the
     * session.
     */
    private A360NetworkClient controller;

    public StorageActionsService()
    {
        super("StorageActionsService");
    }

    /**
     * Extras keys written by createDeleteIntent and read back in the delete branch of
     * fetchContent; both sides must use the same constants.
     */
    private static final String INTENT_STORAGE_ENTITY = "StorageActionsService.INTENT_STORAGE_ENTITY";
    private static final String INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY = "StorageActionsService.INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY";

    /**
     * With removeLocalAnyway set to true, the local rows are removed even when the server call
     * fails or returns nothing.
     */
    public static Intent createDeleteIntent(Context context, StorageEntity storageEntity, boolean removeLocalAnyway)
    {
        String action = BaseService.getAction(context, SdkActions.Action_StorageActionsService_deleteFile, StorageActionsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_STORAGE_ENTITY, storageEntity);
        intent.putExtra(INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY, removeLocalAnyway);
        return intent;
    }

    private static final String INTENT_FILE_ID = "StorageActionsService.INTENT_FILE_ID";

    public static Intent createReportViewIntent(Context context, String fileId)
    {
        String action = BaseService.getAction(context, SdkActions.Action_StorageActionsService_reportFileView, StorageActionsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_FILE_ID, fileId);
        return intent;
    }

    @Override
    protected final ContentSource getContentSource(String action)
    {
        // Neither action supplies a content source, so this always returns null.
        return null;
    }

    @Override
    protected final ServiceResult fetchContent(String action, Bundle extras)
    {
        BaseResponse r = null;
        if (actionEqual(SdkActions.Action_StorageActionsService_deleteFile, action))
        {
            // The entity must have been added by createDeleteIntent; without it this is null and
            // the next line throws.
            StorageEntity storageEntity = (StorageEntity) extras.getSerializable(INTENT_STORAGE_ENTITY);
            boolean deleteLocalAnyway = extras.getBoolean(INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY, false);

            // The row is marked as being deleted before the request, so the pending state is
            // stored while the network call runs.
            ContentValues updateStorageEntitySyncType = storageEntity.setSyncStatus(StorageEntity.SyncType.delete);
            getContentResolver().update(storageEntity.contentUri(), updateStorageEntitySyncType, BaseColumns._ID + " =? ", new String[]{storageEntity.id});//setting storage entity status

            A360NetworkClient c = controller;

            r = c.requestAction(storageEntity.getDeleteAction(), BaseResponse.class, c.createAuthBundle());

            // Example: with removeLocalAnyway false and a null or failed response, the row is
            // rolled back; with removeLocalAnyway true, both rows are deleted whatever the
            // response.
            if (!deleteLocalAnyway && (r == null || !r.isSuccess()))
            {
                storageEntity.setSyncStatus(StorageEntity.SyncType.none);//rollback
                // The rollback writes the entity's full content values, not only the status
                // column.
                getContentResolver().update(storageEntity.contentUri(), storageEntity.toContentValues(), BaseColumns._ID + " =? ", new String[]{storageEntity.id});//setting storage entity status
            }
            else
            {
                //delete the file from the storage and search tables
                getContentResolver().delete(storageEntity.contentUri(), BaseColumns._ID + " = ?", new String[]{storageEntity.id});
                // The search row shares the storage entity's _id, so one id removes both.
                getContentResolver().delete(StorageSearchEntity.CONTENT_URI, BaseColumns._ID + " = ?", new String[]{storageEntity.id});
            }
        }
        else if (actionEqual(SdkActions.Action_StorageActionsService_reportFileView, action))
        {
            String fileId = extras.getString(INTENT_FILE_ID);
            // The file row must already be stored locally, because the queried entity is used
            // without a null check.
            FileEntity fileEntity = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), fileId);
            A360NetworkClient c = controller;
            r = c.requestAction(fileEntity.reportFileView(), BaseResponse.class, c.createAuthBundle());

            if (r == null || !r.isSuccess())
            {
                new StringBuilder("Error addViewFileActivity: ").append(r != null ? r.getErrorToDebug() : "");
            }
        }
        // The raw response, even when null, is wrapped for both actions and also for any other
        // action.
        return new ServiceResult(r);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        application = (Application)getApplicationContext();
        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }
}
