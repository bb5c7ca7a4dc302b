/*
 * Database entity, stored through the hub-scoped content provider, that maps an external object id
 * to the viewer's numeric id for one model, tagged with the model's guid and url.
 * getLmvExternalDataSync looks up that numeric id by external id with a direct provider query on
 * the caller's thread.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

/**
 * Pairs the viewer's numeric id of a model object with the object's external id, as read from
 * the model's objects_ids.json.
 */
public class LmvExternalDataEntity extends BaseHubEntity {

    public static final String TABLE_NAME = "LmvExternalData";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    /**
     * The viewer's numeric id doubles as the row key.
     */
    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    public Long id;

    @DbBinder(dbName = COLUMNS.MODEL_URL)
    public String modelUrl;

    @DbBinder(dbName = COLUMNS.MODEL_GUID)
    public String modelGuid;

    @DbBinder(dbName = COLUMNS.EXTERNAL_ID)
    public String externalId;

    public LmvExternalDataEntity() {
    }

    public LmvExternalDataEntity(Long id, String modelUrl, String modelGuid, String externalId) {
        this.id = id;
        this.modelUrl = modelUrl;
        this.modelGuid = modelGuid;
        this.externalId = externalId;
    }

    /**
     * The viewer id stored for an external id, or null.
     */
    public static Long getLmvExternalDataSync(ContentResolver resolver, String externalId) {
        Cursor cursor = null;
        try {
            // Only the id column is read. When several rows share the external id, for example the
            // same object in two models, the first row the cursor returns wins.
            cursor = resolver.query(CONTENT_URI, new String[]{COLUMNS.ID}, COLUMNS.EXTERNAL_ID + " = ? ",
                    new String[]{externalId}, null);
            // A null cursor is treated like an empty result and gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return null;
        } finally {
            // Runs on every path, including the early return of the id, so the cursor is always
            // released.
            AppUtils.closeCursor(cursor);
        }
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    public static class COLUMNS extends BaseHubEntity.COLUMNS {
        public static final String ID = "_id";
        public static final String MODEL_URL = "model_url";
        public static final String MODEL_GUID = "model_guid";
        public static final String EXTERNAL_ID = "external_id";
    }
}
