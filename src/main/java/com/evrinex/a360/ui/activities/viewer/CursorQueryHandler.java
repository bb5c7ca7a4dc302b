/*
 * Runs content-resolver queries asynchronously through AsyncQueryHandler and hands each finished
 * cursor to a single CursorQueryListener, passing the query token through as the action.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class CursorQueryHandler extends AsyncQueryHandler {
    CursorQueryListener listener;

    public CursorQueryHandler(ContentResolver cr, CursorQueryListener listener) {
        super(cr);
        this.listener = listener;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Only tokens 1, 3 and 5 reach the listener; cursors for any other token are dropped here.
        if(token == 1 || token == 3 || token == 5) {
            this.listener.onCursorLoaded(cursor, token);
        }
    }
}
