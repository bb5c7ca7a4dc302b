/*
 * Defers each start call of an AsyncQueryHandler by posting it to that same handler, where
 * Robolectric's implementation then does the work and calls the matching completion method. The
 * answer therefore arrives only when the handler's looper processes the message. Code after a
 * start call runs before the answer, and several calls finish in the order they were started.
 */
package com.evrinex.host;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * The system's AsyncQueryHandler answers in a later message on the caller's looper (the work
 * runs on a worker thread); Robolectric's answers at once, inside the call. This one does the
 * work and answers in a message posted to the handler, as the system does. Set for every test
 * in robolectric.properties.
 */
@Implements(AsyncQueryHandler.class)
public class HostAsyncQueryHandler extends ShadowAsyncQueryHandler {

    /**
     * The handler being shadowed. Its looper decides when the deferred work runs.
     */
    @RealObject
    private AsyncQueryHandler handler;

    @Implementation
    @Override
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        // super here is Robolectric's shadow method, which completes the work inline once the
        // posted message runs.
        handler.post(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
    }

    @Implementation
    @Override
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues initialValues) {
        handler.post(() -> super.startInsert(token, cookie, uri, initialValues));
    }

    @Implementation
    @Override
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        handler.post(() -> super.startUpdate(token, cookie, uri, values, selection, selectionArgs));
    }

    @Implementation
    @Override
    protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        handler.post(() -> super.startDelete(token, cookie, uri, selection, selectionArgs));
    }
}
