/*
 * A bare AsyncQueryHandler: calls such as startInsert run on its worker thread, and since no
 * completion method is overridden, the results are dropped.
 */
package com.evrinex.a360.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Inserts rows off the main thread; nobody waits for the result.
 */
public final class ContentInsertHandler extends AsyncQueryHandler {

    public ContentInsertHandler(final ContentResolver resolver) {
        super(resolver);
    }
}
