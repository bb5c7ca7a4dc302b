/*
 * Row entity for one JSON asset of a model: the model URL and GUID it belongs to, its JSON and
 * asset names, its remote URL, its local path and a download id. It can be filled from a manifest
 * asset or from explicit names, and in both cases id and downloadId stay null. CONTENT_URI is
 * formed from the table name and the provider authority.
 */
package com.evrinex.lmv.model;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.ManifestAsset;
import com.evrinex.lmv.LmvContentProvider;

public class PartJson extends BaseEntity {

    /**
     * The table name differs from the class name; LmvMainDb drops this table by this name when
     * upgrading from below 2900003.
     */
    public final static String TABLE_NAME = "PartJsonUri";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, LmvContentProvider.mAuthority);

    /**
     * No field here carries DbPrimaryKey, unlike the layer and part entities.
     */
    @DbBinder(dbName = COLUMNS.ID)
    public String id;

    @DbBinder(dbName = COLUMNS.MODEL_URL)
    public String modelUrl;

    @DbBinder(dbName = COLUMNS.MODEL_GUID)
    public String model_guid;

    @DbBinder(dbName = COLUMNS.JSON_NAME)
    public String jsonName;

    @DbBinder(dbName = COLUMNS.ASSET_NAME)
    public String assetName;

    @DbBinder(dbName = COLUMNS.JSON_LOCAL_URI)
    public String localUri;

    @DbBinder(dbName = COLUMNS.JSON_URL)
    public String url;

    /**
     * Boxed, so it stays null until it is assigned after construction.
     */
    @DbBinder(dbName = COLUMNS.DOWNLOAD_ID)
    public Long downloadId;

    public PartJson() {
    }

    /**
     * Copies the manifest asset: its path is the json name, its name the asset name; id and
     * downloadId stay null.
     */
    public PartJson(final ManifestAsset part) {
        this.modelUrl = part.modelUrl;
        this.model_guid = part.modelGuid;
        this.jsonName = part.path;
        this.assetName = part.message;
        this.localUri = part.localPath;
        this.url = part.url;
    }

    /**
     * Sets only the model and name fields; id, localUri, url and downloadId stay null.
     */
    public PartJson(String fileUrl, String sheetGuid, String jsonName, String assetName) {
        this.modelUrl = fileUrl;
        this.model_guid = sheetGuid;
        this.jsonName = jsonName;
        this.assetName = assetName;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String ID = "_id";
        public static final String MODEL_URL = "model_url";
        public static final String MODEL_GUID = "model_guid";
        public static final String JSON_LOCAL_URI = "json_local_uri";
        public static final String JSON_NAME = "json_name";
        public static final String ASSET_NAME = "asset_name";
        public static final String JSON_URL = "json_url";
        public static final String DOWNLOAD_ID = "download_id";
    }

}
