package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;

/**
 * Loads one FolderEntity by its "_id" through the shared by-id handler.
 */
public class FolderEntity$QueryFolderById extends BaseCommonEntity$QueryEntityById<FolderEntity> {

    protected String TAG = "QueryFolderById";

    public FolderEntity$QueryFolderById(ContentResolver cr, BaseCommonEntity$QueryEntityById$QueryEntityByIdListener queryEntityByIdListener) {
        super(cr, queryEntityByIdListener);
    }

    @Override
    public void startQuery(String entityId) {
        // Uses the shared token so the base onQueryComplete accepts the result.
        startQuery(QUERY_ENTITY_BY_ID_TOKEN, null, StorageEntity.CONTENT_URI, null,
                BaseNovaModel$COLUMNS.ID + " =? ", new String[]{entityId}, null);
    }

    @Override
    public Class<FolderEntity> getEntityClass() {
        return FolderEntity.class;
    }
}
