package com.evrinex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The system's media store, for the one call the platform makes of it for this app: a file path the app hands to
 * the camera (an app targeting SDK 23 may) is scanned and given a media address (MediaStore.scanFile).
 */
public final class HostMediaStore extends ContentProvider {

    /**
     * Count of call requests answered. It is pre-incremented, so the first address ends in 1 and
     * the second in 2.
     */
    private int scanned;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + ++scanned));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries get no cursor at all, so a caller reading rows here receives null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
