/*
 * Database entity with one row per manifest JSON asset of a model, recording the asset's remote
 * url and the local path of its downloaded copy. The three primary-key fields together identify a
 * row, so the same asset name under another model guid or url is a separate row. The ManifestAsset
 * constructor copies a helper asset into this shape for storage.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.util.ManifestAsset;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

/**
 * A JSON asset of a model's manifest that was downloaded, and where it was saved.
 */
public class ManifestJson extends BaseHubEntity {

    public static final String TABLE_NAME = "ManifestJson";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.MODEL_GUID)
    public String modelGuid;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.MODEL_URL)
    public String modelUrl;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.ASSET_NAME)
    public String assetName;

    @DbBinder(dbName = COLUMNS.URL)
    public String url;

    @DbBinder(dbName = COLUMNS.LOCAL_URI)
    public String localUri;

    public ManifestJson() {
    }

    public ManifestJson(ManifestAsset asset) {
        this.modelGuid = asset.modelGuid;
        this.modelUrl = asset.modelUrl;
        // The asset's message field becomes the asset name, which is part of the key, so two
        // assets of one model with the same message map to the same row.
        this.assetName = asset.message;
        this.url = asset.url;
        this.localUri = asset.localPath;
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
        public static final String MODEL_GUID = "model_guid";
        public static final String MODEL_URL = "model_url";
        public static final String ASSET_NAME = "asset_name";
        public static final String URL = "url";
        public static final String LOCAL_URI = "local_uri";
    }
}
