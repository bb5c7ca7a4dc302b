/*
 * Holds the fields shared by named, typed entities, plus a thumbnail kept in three forms: raw JSON
 * text, a parsed DownloadFileData and its URL string. JSON input for "thumbnail" arrives as a
 * node, is stored as text and parsed at once. Rows read from the database carry only the text, so
 * getThumbnail and getThumbnailData parse it lazily on first use. The nested QueryEntityById runs
 * an asynchronous lookup: a subclass starts the query with its token and names the entity class,
 * and onQueryComplete builds an entity from the first row and reports to a listener.
 */
package com.evrinex.sdk.model.entities;


import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public abstract class BaseCommonEntity extends BaseNovaModel implements Serializable {

    private static final long serialVersionUID = 1420148131163828281L;

    @DbBinder(dbName = BaseCommonEntity.COLUMNS.NAME)
    public String name;

    @DbBinder(dbName = BaseCommonEntity.COLUMNS.TYPE)
    public Integer type;

    /**
     * Only this text form of the thumbnail is bound to a column; thumbnailData and thumbnail are
     * derived from it and are not stored.
     */
    @DbBinder(dbName = BaseCommonEntity.COLUMNS.THUMBNAIL)
    @JsonIgnore
    public String thumbnailJson;

    @JsonIgnore
    public DownloadFileData thumbnailData;

    @JsonIgnore
    public String thumbnail;


    /**
     * Parses thumbnailJson and copies the parsed url into thumbnail. An exception is printed and
     * leaves both fields as they were. If fromJson returns null, thumbnail keeps its previous
     * value.
     */
    private void setThumbnailData() {
        if (thumbnailJson != null) {
            try {
                thumbnailData = AppUtils.fromJson(thumbnailJson, DownloadFileData.class);
                // set thumbnail
                if (thumbnailData != null) {
                    thumbnail = thumbnailData.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnail() {
        // Parses only when JSON text exists but hasn't been parsed yet, as after loading from a
        // cursor. Later calls return the cached string. If parsing fails, thumbnailData stays
        // null, so every call tries again.
        if (thumbnailJson != null && thumbnailData == null) {
            setThumbnailData();
        }
        return thumbnail;
    }

    @JsonProperty("thumbnail")
    public DownloadFileData getThumbnailData() {
        // Called for its side effect of lazy parsing, so thumbnailData is filled before it is
        // returned or serialized as "thumbnail".
        getThumbnail();
        return thumbnailData;
    }

    /**
     * Sets only the URL string. If thumbnailJson is set but not yet parsed, the next getThumbnail
     * parses it and overwrites this value.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @JsonSetter("thumbnail")
    public void setThumbnailJson(JsonNode thumbnailNode) {
        if (thumbnailNode != null) {
            this.thumbnailJson = thumbnailNode.toString();
            setThumbnailData();
        }
    }

    public static class COLUMNS extends BaseNovaModel.COLUMNS{
        public static final String NAME = "name";
        public static final String THUMBNAIL = "thumbnail";
        public static final String TYPE = "type";
    }

    public abstract static class QueryEntityById<T extends BaseCommonEntity> extends AsyncQueryHandler {
        /**
         * onQueryComplete passes a result to the listener only when it carries this token; with
         * any other token the cursor is still closed.
         */
        public static final int QUERY_ENTITY_BY_ID_TOKEN = 281;
        BaseCommonEntity.QueryEntityById.QueryEntityByIdListener mQueryEntityByIdListener;
        protected String TAG = "QueryEntityById";

        public QueryEntityById(ContentResolver cr, BaseCommonEntity.QueryEntityById.QueryEntityByIdListener queryEntityByIdListener) {
            super(cr);
            mQueryEntityByIdListener = queryEntityByIdListener;
        }

        public abstract void startQuery(String entityId);
        public abstract Class<T> getEntityClass();

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if((token == QUERY_ENTITY_BY_ID_TOKEN) && (mQueryEntityByIdListener != null)) {
                if(cursor == null) {
                    mQueryEntityByIdListener.onQueryFailed();
                } else {
                    // An empty result counts as a failure, just as a null cursor does.
                    if(!cursor.moveToFirst()) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Failed moving cursor to first ");
                        msg.append(DatabaseUtils.dumpCursorToString(cursor));

                        mQueryEntityByIdListener.onQueryFailed();
                    } else {
                        // Only the first row is read, into an instance of the class the subclass
                        // returns from getEntityClass. A null result is reported as a failure.
                        BaseCommonEntity entity = BaseEntity.createFromCursor(this.getEntityClass(), cursor);
                        if(entity != null) {
                            mQueryEntityByIdListener.onQueryComplete(entity);
                        } else {
                            mQueryEntityByIdListener.onQueryFailed();
                        }
                    }
                }
            }
            // The cursor is closed here on every path, so listeners receive only the built entity
            // and never the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        public interface QueryEntityByIdListener<T extends BaseCommonEntity> {
            void onQueryComplete(T entity);
            void onQueryFailed();
        }
    }
}
