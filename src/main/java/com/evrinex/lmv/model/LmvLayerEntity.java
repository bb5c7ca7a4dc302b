/*
 * Row entity for the layer table, reached through the content provider's authority. Its composite
 * key is the layer id, file id and sheet id, and name is its only non-key column. Each field maps
 * to its column through DbBinder annotations.
 */
package com.evrinex.lmv.model;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.LmvContentProvider;

public class LmvLayerEntity extends BaseEntity {

    public final static String TABLE_NAME = "LmvLayerEntity";
    private final static String AUTHORITY = LmvContentProvider.mAuthority;
    /**
     * Formed from the table name and the provider's authority.
     */
    public final static Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);


    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    public String id;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.FILE_ID, isNullable = false)
    public String modelUrl;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.SHEET_ID, isNullable = false)
    public String modelGuid;

    @DbBinder(dbName = COLUMNS.NAME)
    public String name;

    public LmvLayerEntity() {
    }

    /**
     * The argument order differs from the field order: fileUrl goes into modelUrl and sheetGuid
     * into modelGuid.
     */
    public LmvLayerEntity(String id, String name, String fileUrl, String sheetGuid) {
        this.id = id;
        this.name = name;
        this.modelUrl = fileUrl;
        this.modelGuid = sheetGuid;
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
        public static final String FILE_ID = "fileId";
        public static final String SHEET_ID = "sheetId";
        public static final String NAME = "name";
    }

}
