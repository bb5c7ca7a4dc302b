/*
 * Persists, for each base action URL, the JSON of the action that loads the following page, so a
 * later request for that URL can continue paging. Before a row is stored or looked up by URL, one
 * leading slash is dropped, so "/feed" and "feed" address the same row. saveNextPageAction writes
 * through the ContentResolver and decides the row's last_update. getNextPageAction and
 * getNextPageActionUrl read that row back.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.intentaccessor.BaseContentService;
import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

public class PaginationEntity extends BaseHubEntity {
    public static final String TABLE_NAME = "PaginationEntity";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    public static class COLUMNS extends com.evrinex.sdk.model.entities.activity.BaseHubEntity.COLUMNS {
        public static final String BASE_ACTION = "base_action";
        public static final String BASE_ACTION_URL = "base_action_url";
        public static final String NEXT_PAGE_ACTION = "next_page_action";
    }

    @DbBinder(dbName = "base_action")
    public String baseAction;
    /**
     * The normalized URL is the primary key, so each base URL maps to one row.
     */
    @DbPrimaryKey
    @DbBinder(dbName = "base_action_url")
    public String baseActionUrl;
    @DbBinder(dbName = "next_page_action")
    public String nextPageAction;

    /**
     * Null actions are stored as empty strings rather than null, so a stored nextPageAction may be
     * "".
     */
    public PaginationEntity(String url, NovaActions.NovaSingleAction baseAction, NovaActions.NovaSingleAction nextPageAction) {
        this.baseActionUrl = getUrlWithoutSeparator(url);
        String str = "";
        this.baseAction = baseAction != null ? AppUtils.toJson(baseAction) : str;
        if (nextPageAction != null) {
            str = AppUtils.toJson(nextPageAction);
        }
        this.nextPageAction = str;
    }

    public PaginationEntity() {
    }

    /**
     * Matches the URL exactly as given, without stripping a leading slash, and returns null when
     * no row matches.
     */
    private static PaginationEntity getCurrentPagination(ContentResolver resolver, String url) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTENT_URI, null, "base_action_url = ? ", new String[]{url}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return BaseEntity.createFromCursor(PaginationEntity.class, cursor);
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Falls back to the URL it was given when no row exists. When a row exists, it returns the
     * stored action JSON, which can be an empty string.
     */
    public static String getNextPageActionUrl(ContentResolver resolver, String baseActionUrl) {
        String nextPageAction = baseActionUrl;
        PaginationEntity paginationEntity = getNextPageAction(resolver, baseActionUrl);
        if (paginationEntity != null) {
            if (BaseContentService.verboseLogging) {
                StringBuilder sb = new StringBuilder();
                sb.append("return next page action ");
                sb.append(paginationEntity.nextPageAction);
            }
            return paginationEntity.nextPageAction;
        }
        return nextPageAction;
    }

    /**
     * Unlike getCurrentPagination, this normalizes the URL first, so "/items" finds the row saved
     * for "items".
     */
    public static PaginationEntity getNextPageAction(ContentResolver resolver, String baseActionUrl) {
        PaginationEntity pagination = null;
        Cursor cursor = null;
        try {
            String urlWithoutSeparator = getUrlWithoutSeparator(baseActionUrl);
            cursor = resolver.query(CONTENT_URI, null, "base_action_url =? ", new String[]{urlWithoutSeparator}, null);
            if (cursor != null && cursor.moveToFirst()) {
                pagination = createFromCursor(PaginationEntity.class, cursor);
            }
            return pagination;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Only a leading slash is removed, and only once: "/a/b" becomes "a/b", "//a" becomes "/a",
     * and "a/b" or null is returned unchanged.
     */
    private static String getUrlWithoutSeparator(String url) {
        return (url == null || !url.startsWith("/")) ? url : url.replaceFirst("/", "");
    }

    /**
     * The lookup of the existing row runs before the URL field is normalized, so it uses whatever
     * URL the entity currently holds.
     */
    public static void saveNextPageAction(ContentResolver resolver, PaginationEntity pagination, boolean shouldUpdateUpdateTime) {
        PaginationEntity currentPagination = getCurrentPagination(resolver, pagination.baseActionUrl);
        // A fresh timestamp is written when the caller asks for one or when no row exists yet;
        // otherwise the existing row's last_update is carried over unchanged.
        if (shouldUpdateUpdateTime || currentPagination == null) {
            pagination.last_update = System.currentTimeMillis();
        } else {
            pagination.last_update = currentPagination.last_update;
        }
        pagination.baseActionUrl = getUrlWithoutSeparator(pagination.baseActionUrl);
        if (BaseContentService.verboseLogging) {
            StringBuilder sb = new StringBuilder();
            sb.append("save next page action for ");
            sb.append(pagination.baseActionUrl);
            sb.append(" - ");
            sb.append(pagination.nextPageAction);
        }
        // The timestamp chosen above is passed explicitly to toContentValues.
        resolver.insert(CONTENT_URI, pagination.toContentValues(pagination.last_update));
    }

    public Uri contentUri() {
        return CONTENT_URI;
    }

    public String tableName() {
        return TABLE_NAME;
    }
}
