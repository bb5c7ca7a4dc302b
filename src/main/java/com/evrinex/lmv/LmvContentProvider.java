/*
 * Content provider whose database is a helper it creates itself. On create it stores its authority
 * in a static field and then runs the parent setup. Its specific-query hook gives no cursor.
 */
package com.evrinex.lmv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.database.provider.DatabaseContentProvider;
import com.evrinex.helpers.util.database.provider.DatabaseHelper;
import com.evrinex.lmv.controller.content_provider.LmvMainDb;

public class LmvContentProvider extends DatabaseContentProvider {
  public static String mAuthority;

  @Override
  protected DatabaseHelper createDbHelper() {
    return new LmvMainDb(getContext(), "lmv_db", AppUtils.getDbVersionCode(getContext()));
  }

  @Override
  protected Cursor querySpecific(SQLiteDatabase db, int matchedCase, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Every matched case gets null here, so specific queries yield no cursor.
    return null;
  }

  @Override
  public boolean onCreate() {
    // Static, so it holds the authority of the most recently created instance; set before the
    // parent's onCreate runs.
    mAuthority = getAuthority(getContext());
    return super.onCreate();
  }
}
