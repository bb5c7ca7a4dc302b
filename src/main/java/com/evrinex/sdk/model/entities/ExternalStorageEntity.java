/*
 * Stores an account on an external storage site: site name, backend and base URLs, user name,
 * storage id, auth token and storage type, each bound to an uppercase column. The table name and a
 * content URI built from the main content provider's authority tie it to its own table.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

public class ExternalStorageEntity extends BaseHubEntity {

    public static final String TABLE_NAME = "ExternalStorageEntity";

    protected static final String AUTHORITY = MainContentProvider.authority;
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    @DbPrimaryKey
    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.EXTERNAL_SITE)
    public String siteName;

    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.EXTERNAL_STORAGE_ID)
    public String storageId;

    @DbPrimaryKey
    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.SITE_BACKEND_URL)
    public String backendUrl;

    @DbPrimaryKey
    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.SITE_BASE_URL)
    public String baseUrl;

    @DbPrimaryKey
    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.EXTERNAL_USER_NAME)
    public String userName;

    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.EXTERNAL_TOKEN)
    public String authToken;

    @DbBinder(dbName = ExternalStorageEntity.COLUMNS.EXTERNAL_STORAGE_TYPE)
    public int storageType;

    @Override
    public String tableName() {
        // Returns the same literal as TABLE_NAME, which also builds CONTENT_URI, so the two must
        // change together.
        return "ExternalStorageEntity";
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    /**
     * Extends BaseNovaModel.COLUMNS while the class extends BaseHubEntity, so the inherited ID
     * constant "_id" is in scope but no field here is bound to it.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {

        public static final String EXTERNAL_SITE = "EXTERNAL_SITE";
        public static final String EXTERNAL_STORAGE_ID = "EXTERNAL_STORAGE_ID";
        public static final String SITE_BACKEND_URL = "SITE_BACKEND_URL";
        public static final String SITE_BASE_URL = "SITE_BASE_URL";
        public static final String EXTERNAL_USER_NAME = "EXTERNAL_USER_NAME";
        public static final String EXTERNAL_TOKEN = "EXTERNAL_TOKEN";
        public static final String EXTERNAL_STORAGE_TYPE = "EXTERNAL_STORAGE_TYPE";

    }
}
