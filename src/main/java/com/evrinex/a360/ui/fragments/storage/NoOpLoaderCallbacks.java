/*
 * Loader callbacks that do nothing. onCreateLoader returns null and any result or reset is
 * ignored, so no data is ever loaded through these callbacks.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class NoOpLoaderCallbacks

        implements LoaderManager.LoaderCallbacks {
    final StorageListFragment fragment;

    NoOpLoaderCallbacks(StorageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, android.os.Bundle args) {
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
