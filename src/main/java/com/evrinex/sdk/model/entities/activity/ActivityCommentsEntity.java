/*
 * Database and JSON entity for one comment under an activity, linked to that activity and to its
 * owner by id. Getters are hidden from Jackson, so only the fields and their annotations shape the
 * JSON. The two boolean flags are kept only in the table and are never read from or written to
 * JSON.
 */
package com.evrinex.sdk.model.entities.activity;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A comment on an activity; its owner is joined from UserInfoEntity.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ActivityCommentsEntity extends BaseNovaModel {

    public static final String TABLE_NAME = "ActivityComments";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    @JsonProperty("activity_id")
    @DbBinder(dbName = COLUMNS.ACTIVITY_ID)
    public String activityId;

    @JsonProperty("owner_id")
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    public String ownerId;

    /**
     * Parsed from the response but not bound to a column, so a stored row does not keep it.
     */
    @JsonProperty("owner")
    public UserInfoEntity ownerEntity;

    @DbBinder(dbName = COLUMNS.CONTENT)
    public String content;

    /** creation time in ms, as text */
    @JsonProperty("date_ms")
    @DbBinder(dbName = COLUMNS.DATA_MS)
    public String dateMs;

    @DbBinder(dbName = COLUMNS.IS_SYNCING)
    @JsonIgnore
    public boolean isSyncing;

    @DbBinder(dbName = COLUMNS.DID_UPLOAD_FAILED)
    @JsonIgnore
    public boolean didUploadFailed;

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String ACTIVITY_ID = "comments__ACTIVITY_ID";
        public static final String OWNER_ID = "comments__OWNER_ID";
        public static final String CONTENT = "comments__CONTENT";
        public static final String DATA_MS = "comments__DATA_MS";
        public static final String IS_SYNCING = "comments__IS_SYNCING";
        public static final String DID_UPLOAD_FAILED = "comments__DID_UPLOAD_FAILED";
    }
}
