/*
 * Base content provider in which subclasses supply the DatabaseHelper and optional custom queries,
 * and every call uses the writable database. Reads try querySpecific when mMatcher recognizes the
 * uri, then fall back to querying the table named by the uri's first path segment. Inserts replace
 * rows that clash on a key. Writes that change something notify the uri's observers unless the uri
 * contains ?WITHOUT_NOTIFY. onCreate must run first, since it builds the helper that getDatabase
 * uses.
 */
package com.evrinex.helpers.util.database.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A ContentProvider over one DatabaseHelper. A uri names its table by its first path segment;
 * uris registered in mMatcher are answered by querySpecific, all others by a plain table query.
 */
public abstract class DatabaseContentProvider extends ContentProvider {

    /**
     * Starts empty; subclasses add their uri patterns, and the code of a match is handed to
     * querySpecific.
     */
    protected final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper mDbHelper;

    protected abstract DatabaseHelper createDbHelper();

    protected abstract Cursor querySpecific(SQLiteDatabase db, int matchedCase, Uri uri, String[] projection,
                                            String selection, String[] selectionArgs, String sortOrder);

    /**
     * The authority this provider is declared with in the manifest.
     */
    protected String getAuthority(final Context context) {
        try {
            ProviderInfo info = context.getPackageManager().getProviderInfo(new ComponentName(context, getClass()), 0);
            // The manifest may list several authorities separated by semicolons; only the first is
            // returned, and null is returned when the package manager does not know this provider.
            return info.authority.split(";")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected String getTableName(final Uri uri) {
        return uri.getPathSegments().get(0);
    }

    protected void notifyUriChanged(final Uri uri) {
        if (getContext() != null && !uri.toString().contains("?WITHOUT_NOTIFY")) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public boolean onCreate() {
        mDbHelper = createDbHelper();
        return true;
    }

    protected SQLiteDatabase getDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        SQLiteDatabase db = getDatabase();
        int matchedCase = mMatcher.match(uri);
        Cursor cursor = null;
        if (matchedCase != UriMatcher.NO_MATCH) {
            cursor = querySpecific(db, matchedCase, uri, projection, selection, selectionArgs, sortOrder);
        }
        // querySpecific may return null to defer to the plain table query, which also serves uris
        // that mMatcher did not match.
        if (cursor == null) {
            cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (getContext() != null) {
            // Registers the cursor on the uri so that a later notifyChange for that uri tells the
            // cursor's observers the data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return insert(uri, values, getDatabase(), true);
    }

    /**
     * Inserts a row, replacing the row with the same primary key. With shouldRefreshData the
     * change is announced to observers of the uri.
     */
    public Uri insert(final Uri uri, final ContentValues values, final SQLiteDatabase db, final boolean shouldRefreshData) {
        // CONFLICT_REPLACE deletes any row whose primary or unique key clashes and then inserts
        // the new one; a result of -1 means the insert failed.
        long rowId = db.insertWithOnConflict(getTableName(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            return null;
        }
        if (shouldRefreshData) {
            notifyUriChanged(uri);
        }
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // All rows share one transaction and notification is held back until it ends, so
                // observers hear once per bulk insert, even when nothing was inserted; the count
                // includes only rows whose insert returned a uri.
                if (insert(uri, value, db, false) != null) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyUriChanged(uri);
        return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        int count = getDatabase().update(getTableName(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int count = getDatabase().delete(getTableName(uri), selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }
}
