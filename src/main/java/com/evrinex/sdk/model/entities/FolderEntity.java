/*
 * Represents a folder stored in its own table. Every instance starts with its type set to the
 * folder storage type. Loading from a cursor also maps the raw entity-source code to the
 * EntitySource enum. getDriveFolder finds the folder at the root of the Nitrogen source.
 * savePreviousLocalData copies parent and sync and upload state from the stored row with the same
 * id. QueryFolderById narrows the asynchronous by-id lookup to FolderEntity.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;

import java.io.Serializable;

public class FolderEntity extends StorageEntity implements Serializable {

    public static final String TABLE_NAME = "FolderEntity";
    public final static Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);
    private static final long serialVersionUID = 5283779038742126629L;

    public FolderEntity() {
    	// Set in the constructor, so instances start as folders before any bound value is applied.
    	type = STORAGE_TYPE_FOLDER; 
    }
    
    @Override
    protected void OnInitiatingFromCursor() {
        // The superclass handling runs first; entitySource is then derived from the
        // entitySourceRaw it leaves behind.
        super.OnInitiatingFromCursor();
        setEntityFields();
    }

    public static FolderEntity getDriveFolder(ContentResolver cr) {
        Cursor cursor = null;
        FolderEntity entity = null;
        try {
            // Matches entity_source against Nitrogen's code and parent against the root storage id
            // string. Only the first matching row is built; the result is null if there is no row
            // or the cursor is null.
            cursor = cr.query(CONTENT_URI, null,
                    "entity_source =? and parent =? ",
                    new String[]{String.valueOf(StorageEntity.EntitySource.Nitrogen.getCode()),
                            StorageEntity.ROOT_STORAGE_ID_STRING}, null);
            if (cursor != null && cursor.moveToFirst()) {
                entity = BaseEntity.createFromCursor(FolderEntity.class, cursor);
            }
        } finally {
            // Runs even if the query or entity building throws, so the cursor never leaks.
            AppUtils.closeCursor(cursor);
        }
        return entity;

    }

    public NovaActions.NovaSingleAction getUploadFileAction() {
        return super.getAction(NovaActions.NovaActionsEnum.uploadFile);
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public NovaActions.NovaSingleAction getDeleteAction() {
        return super.getAction(NovaActions.NovaActionsEnum.deleteFolder);
    }

    /**
     * Reads the stored row with this id. Parent is copied only when this instance has none and the
     * stored one is non-empty. isSyncing, syncingType and uploadStatus are always overwritten from
     * the stored row. Returns true only when a stored entity was built.
     */
    public boolean savePreviousLocalData(ContentResolver cr) {
        FolderEntity savedFolderEntity = null;
        Cursor cursor = null;
        try {
            // The id column is qualified with the table name.
            cursor = cr.query(CONTENT_URI, null, "FolderEntity._id = ?", new String[]{this.id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                savedFolderEntity = BaseEntity.createFromCursor(FolderEntity.class, cursor);
                if (savedFolderEntity != null) {
                    if (parent == null && !TextUtils.isEmpty(savedFolderEntity.parent)) {
                        parent = savedFolderEntity.parent;
                    }
                    isSyncing = savedFolderEntity.isSyncing;
                    syncingType = savedFolderEntity.syncingType;
                    uploadStatus = savedFolderEntity.uploadStatus;
                }
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return savedFolderEntity != null;
    }

    public void setEntityFields() {
        // A null raw code leaves entitySource as it was.
        if (entitySourceRaw != null) {
            this.entitySource = StorageEntity.EntitySource.findByCode(entitySourceRaw);
        }
    }

    public static class QueryFolderById extends BaseCommonEntity.QueryEntityById<FolderEntity> {

        protected String TAG = "QueryFolderById";

        public QueryFolderById(ContentResolver cr, BaseCommonEntity.QueryEntityById.QueryEntityByIdListener queryEntityByIdListener) {
            super(cr, queryEntityByIdListener);
        }

        @Override
        public void startQuery(String entityId) {
            // Queries StorageEntity.CONTENT_URI rather than this class's own URI, matching _id;
            // the row is then built as a FolderEntity through getEntityClass.
            startQuery(QUERY_ENTITY_BY_ID_TOKEN, null, StorageEntity.CONTENT_URI, null,
                    BaseNovaModel.COLUMNS.ID + " =? ", new String[]{entityId}, null);
        }

        @Override
        public Class<FolderEntity> getEntityClass() {
            return FolderEntity.class;
        }
    }

    public static class COLUMNS extends StorageEntity.COLUMNS {
    }
}
