/*
 * Callback that receives a loaded cursor along with the token of the query that produced it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.database.Cursor;

public interface CursorQueryListener {
    void onCursorLoaded(Cursor cursor, int action);
}
