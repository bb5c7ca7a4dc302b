/*
 * Content provider that scopes most reads, updates and deletes to one hub by adding a hub_id
 * condition to the caller's selection, and stamps hub_id on inserts. onCreate must run first: it
 * registers URI patterns under numeric codes, fetches the UserSession that supplies the current
 * hub, and lists the URIs left unscoped. The hub comes from a "?hub_id=" suffix on the URI when
 * present, otherwise from the session, and a value containing "ALL" disables the filter.
 * querySpecific routes each matched code by its hundreds range to a query builder and runs the
 * resulting SQL with the scoped arguments. Deleting files also clears their download state and
 * broadcasts pending translation notification IDs.
 */
package com.evrinex.sdk.controller.content_provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrinex.helpers.util.database.provider.DatabaseContentProvider;
import com.evrinex.helpers.util.database.provider.DatabaseHelper;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.content_provider.database.EntityDatabaseHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.OfflineFileCleaner;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

import java.util.ArrayList;
import java.util.Arrays;

public class MainContentProvider extends DatabaseContentProvider {

    /**
     * Assigned in onCreate from getAuthority; being static, it is shared by every reader.
     */
    public static String authority;

    /**
     * URIs exempt from hub scoping, filled in onCreate and compared by exact equality.
     */
    private ArrayList<Uri> excludedUris = new ArrayList<Uri>();
    private UserSession session;

    /**
     * @return the DatabaseHelper to use for the specified application and operation.
     */
    public static DatabaseHelper buildDbHelper(Context context) {
        return new EntityDatabaseHelper(context, "autodesk_db",AppUtils.getDbVersionCode(context));
    }

    /**
     * Builds a selection which includes hub scoping.
     *
     * @return A <code>QueryArgs</code> instance with the selection and selection args.
     */
    private QueryArgs buildSelection(Uri uri, String selection, String[] selectionArgs) {
        // Everything after "?hub_id=" is taken as the hub ID, so that parameter must be the last
        // thing in the URI: "...?hub_id=h1" gives "h1".
        final String uriString = uri.toString();
        String hubID = null;
        /**
         * Get the hub ID to scope the query.
         * If the hub ID query parameter exists, use that. Otherwise, use the current active hub.
         */
        if (uriString.contains("?hub_id=")) {
            hubID = uriString.substring(uriString.indexOf("?hub_id=") + "?hub_id=".length());
        } else {
            hubID = currentHubId();
        }

        String tableName = getTableName(uri);
        //Add hub scoping
        final String hubSelection = tableName + ".hub_id" + " =? ";
        String[] hubSelectionValues = selectionArgs;
        // Example: selection "name = ?" with args ["a"] and hub "h1" gives "( name = ? ) AND
        // <table>.hub_id =? " with args ["a","h1"]; the hub value goes last because its
        // placeholder is last.
        if (!TextUtils.isEmpty(hubID)) {
            // A hub ID containing "ALL" leaves the selection unchanged but still copies the args;
            // an empty or missing hub leaves both untouched.
            if (!hubID.contains("ALL")) {
                selection = selection == null ? hubSelection :
                        " ( " + selection + " ) AND " + hubSelection;
            }
            ArrayList<String> selectionValues = selectionArgs != null ? new ArrayList<String> (Arrays.asList(selectionArgs)) : new ArrayList<String>();
            if (!hubID.contains("ALL")) {
                selectionValues.add(hubID);
            }

            hubSelectionValues = selectionValues.toArray(new String[selectionValues.size()]);
        }
        return new QueryArgs(this, selection, hubSelectionValues);
    }


    /**
     * Get whether or not the specified Uri is hub scoped.
     * <p></p>
     * By default, everything in the application is hub scoped. The following Uri's are an exception however:
     * <ul>
     *     <li>HUB</li>
     *     <li>USER_INFO</li>
     * </ul>
     * @return true if the Uri is hub scoped
     */
    private boolean isHubScoped(Uri uri) {
        // Only exact matches are exempt, so a hub or user-info URI that carries a query string is
        // still treated as hub scoped.
        boolean isHubScoped = true;
        for (Uri excludedUri : excludedUris) {
            if (uri.equals(excludedUri)) {
                isHubScoped = false;
                break;
            }
        }
        return isHubScoped;
    }

    /**
     * @return ID of the current active hub.
     */
    private String currentHubId() {
        // Relies on session having been set in onCreate; returns null when no hub is active.
        if (getContext().getApplicationContext() != null && session.getHub() != null) {
            return session.getHub().id;
        } else {
            return null;
        }
    }

    @Override
    protected DatabaseHelper createDbHelper() {
        return buildDbHelper(getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isHubScoped(uri)) {
            int deletedCount = -1;
            // Deleting files first visits each matching row so per-file local state can be cleared
            // before the rows disappear.
            if(uri.equals(FileEntity.CONTENT_URI)) {
                String[] projection = {"_id", "request_translation_notification_id"};
                Cursor cursor = null;
                try {
                    // The empty "?hub_id=" suffix makes buildSelection skip hub scoping, so
                    // matching files from every hub are visited.
                    Uri fileUri = Uri.parse(FileEntity.CONTENT_URI + "?hub_id=");
                    cursor = query(fileUri, projection, selection, selectionArgs, null);
                    if( cursor != null && cursor.moveToFirst()) {
                        do {
                            if (getContext() != null) {
                                FileEntity file = BaseEntity.createFromCursor(FileEntity.class, cursor);
                                OfflineFileCleaner.clearDownloadState(file, getContext().getContentResolver(), false);
                                // Only a non-null, non-zero notification ID triggers the local
                                // broadcast; the long is narrowed to int for the extra.
                                if (file != null && file.translationNotificationId != null && file.translationNotificationId != 0) {
                                    Intent intent = new Intent("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED");
                                    intent.putExtra("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED_ID", (int) file.translationNotificationId.longValue() );
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Runs even if cleanup throws, so the cursor is closed before the delete
                    // below.
                    AppUtils.closeCursor(cursor);
                }
                // The file delete itself also passes the caller's selection through without hub
                // scoping.
                deletedCount = super.delete(uri, selection, selectionArgs);
            } else {
                QueryArgs args = buildSelection(uri, selection, selectionArgs);

                deletedCount = super.delete(uri, args.selection, args.selectionArgs );
            }

            return deletedCount;
        }

        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values, SQLiteDatabase db, boolean shouldRefreshData) {
        if(isHubScoped(uri)) {
            // Same suffix rule as buildSelection; when neither the URI nor the session gives a
            // hub, the values are inserted without hub_id.
            if (uri.toString().contains("?hub_id=")) {
                String hubId = uri.toString().substring(uri.toString().indexOf("?hub_id=") + "?hub_id=".length());
                values.put("hub_id", hubId);

            } else if (currentHubId() != null) {
                values.put("hub_id", currentHubId());
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("Insert to Uri: ");
                builder.append(uri);
                builder.append(" without specific hub and getCurrentHubId is null");
            }
        }

        return super.insert(uri, values, db, shouldRefreshData);
    }

    @Override
    protected void notifyUriChanged(Uri uri) {
        super.notifyUriChanged(uri);

        // URIs carrying "?WITHOUT_NOTIFY" get only the notification sent above.
        if (!uri.toString().contains("?WITHOUT_NOTIFY")) {

            // If FileEntity or FolderEntity changed, also notify StorageEntity
            boolean alsoNotifyStorage = false;
            // Matching by contains means file or folder URIs with a suffix also notify
            // StorageEntity, whose listing is a UNION over the file and folder tables.
            if (uri.toString().contains(FileEntity.CONTENT_URI.toString())) {
                alsoNotifyStorage = true;
            } else if (uri.toString().contains(FolderEntity.CONTENT_URI.toString())) {
                alsoNotifyStorage = true;
            }

            if (alsoNotifyStorage) {
                super.notifyUriChanged(StorageEntity.CONTENT_URI);
            }

        }
    }

    @Override
    public boolean onCreate() {
        // The authority must be known before any pattern is registered.
        authority = getAuthority(getContext());

        // Register the URI patterns for uris in this application

        /* STORAGE */
        mMatcher.addURI(authority, StorageEntity.CONTENT_URI.getPath().substring(1), 100);
        // substring(1) drops the leading "/" of the path. The hundreds digit of each code picks
        // the builder in querySpecific, so new codes must fall in the matching range.
        mMatcher.addURI(authority, FileEntity.CONTENT_URI.getPath().substring(1), 101);
        mMatcher.addURI(authority, FolderEntity.CONTENT_URI.getPath().substring(1), 102);
        mMatcher.addURI(authority, StorageSearchEntity.CONTENT_URI.getPath().substring(1), 103);

        /* ACTIVITY */
        mMatcher.addURI(authority, ActivityEntity.CONTENT_URI.getPath().substring(1), 200);
        mMatcher.addURI(authority, ActivityCommentsEntity.CONTENT_URI.getPath().substring(1), 201);
        /* HUBS */
        mMatcher.addURI(authority, HubEntity.CONTENT_URI.getPath().substring(1), 400);
        /* WIKI */
        mMatcher.addURI(authority, WikiEntity.CONTENT_URI.getPath().substring(1), 500);

        // currentHubId reads this session, so scoped calls depend on onCreate having run.
        session = UserSession.getInstance();

        // URI's that are not hub scoped.
        excludedUris.add(HubEntity.CONTENT_URI);
        excludedUris.add(UserInfoEntity.CONTENT_URI);

        // The base setup runs only after the matcher and exclusions are ready.
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // Scoped URIs get the hub clause and value appended; excluded ones pass through unchanged.
        if (isHubScoped(uri)) {
            QueryArgs args = buildSelection(uri, selection, selectionArgs);

            cursor = super.query(uri, projection, args.selection, args.selectionArgs, sortOrder);
        } else {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    @Override
    protected Cursor querySpecific(SQLiteDatabase db, int matchedCase, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        String sql = null;

        // A code outside every range leaves sql null.
        if(matchedCase >= 100 && matchedCase < 200){
            sql = StorageQueryBuilder.buildQuery(matchedCase, projection, selection, sortOrder);
        }
        else if (matchedCase >= 200 && matchedCase < 300) {
            sql = ActivityQueryBuilder.buildQuery(matchedCase, projection, selection, sortOrder);
        }
        else if (matchedCase >=400 && matchedCase < 500) {
            sql = HubQueryBuilder.buildQuery(matchedCase, projection, selection, sortOrder);
        }
        else if (matchedCase >=500 && matchedCase < 600) {
            sql = WikiQueryBuilder.buildQuery(matchedCase, projection, selection, sortOrder);
        }

        StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("For CONTENT_URI ");
            stringBuilder.append(uri.toString());
            stringBuilder.append(", Query is : ");
            stringBuilder.append(sql);
        // selectionArgs bind positionally to the "?" placeholders that the builders copied into
        // the SQL text, including the hub value added last by buildSelection.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isHubScoped(uri)) {
            QueryArgs args = buildSelection(uri, selection, selectionArgs);
            // Updates are scoped the same way as queries.
            return super.update(uri, values, args.selection, args.selectionArgs);
        }

        return super.update(uri, values, selection, selectionArgs);
    }

}
