package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * Looks up one entity by id off the calling thread. Subclasses supply the query and the class
 * built from the cursor.
 */
public abstract class BaseCommonEntity$QueryEntityById<T extends BaseCommonEntity> extends AsyncQueryHandler {
    /**
     * Results with any other token are ignored, so subclasses must pass this token to startQuery.
     */
    public static final int QUERY_ENTITY_BY_ID_TOKEN = 281;
    BaseCommonEntity$QueryEntityById$QueryEntityByIdListener mQueryEntityByIdListener;
    protected String TAG = "QueryEntityById";

    public BaseCommonEntity$QueryEntityById(ContentResolver cr, BaseCommonEntity$QueryEntityById$QueryEntityByIdListener queryEntityByIdListener) {
        super(cr);
        mQueryEntityByIdListener = queryEntityByIdListener;
    }

    public abstract void startQuery(String entityId);
    public abstract Class<T> getEntityClass();

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // With no listener the result is simply dropped.
        if((token == QUERY_ENTITY_BY_ID_TOKEN) && (mQueryEntityByIdListener != null)) {
            if(cursor == null) {
                mQueryEntityByIdListener.onQueryFailed();
            } else {
                // An empty result counts as a failure. When several rows match, only the first is
                // used.
                if(!cursor.moveToFirst()) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Failed moving cursor to first ");
                    msg.append(DatabaseUtils.dumpCursorToString(cursor));

                    mQueryEntityByIdListener.onQueryFailed();
                } else {
                    BaseCommonEntity entity = BaseEntity.createFromCursor(this.getEntityClass(), cursor);
                    if(entity != null) {
                        mQueryEntityByIdListener.onQueryComplete(entity);
                    } else {
                        mQueryEntityByIdListener.onQueryFailed();
                    }
                }
            }
        }
    }
}
