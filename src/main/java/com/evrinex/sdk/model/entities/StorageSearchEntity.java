/*
 * Database-only record tying a search term to a storage item id, stored in the StorageSearchEntity
 * table and reached through CONTENT_URI.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class StorageSearchEntity extends BaseHubEntity {

    public static final Uri CONTENT_URI = formUri(StorageSearchEntity.TABLE_NAME, AUTHORITY);

    /**
     * search_term and id together form the primary key, so one id can be stored under several
     * terms but only once per term.
     */
    @DbBinder(dbName = COLUMNS.SEARCH_TERM)
    @DbPrimaryKey
    public String search_term;
    
    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    @DbPrimaryKey
    public String id;

    /**
     * Ignored by Jackson, so this value comes only from code or from the data_source_type column.
     */
    @DbBinder(dbName = COLUMNS.DATA_SOURCE_TYPE)
    @JsonIgnore
    public Integer sourceType;

    public final static String TABLE_NAME = "StorageSearchEntity";

    public static class COLUMNS extends BaseHubEntity.COLUMNS  {
        public final static String SEARCH_TERM = "search_term";
        public final static String ID = "_id";
        public final static String DATA_SOURCE_TYPE = "data_source_type";
    }

    @Override
    public String tableName(){
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    };


}
