package com.evrinex.a360.ui.fragments.storage;

import android.database.Cursor;
import android.support.v4.app.ah;
import android.support.v4.b.q;

/**
 * Callbacks that do nothing. The first method returns null, and the others ignore their arguments.
 */
final class NoOpLoaderCallbacks

        implements ah {
    final StorageListFragment fragment;

    NoOpLoaderCallbacks(StorageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final q<Cursor> a(int id) {
        return null;
    }

    @Override
    public final void a(q loader, Object data) {
    }

    @Override
    public final void c_() {
    }
}
