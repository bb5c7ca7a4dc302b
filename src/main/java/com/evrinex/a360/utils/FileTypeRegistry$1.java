/*
 * An AsyncQueryHandler that adds no behaviour; its constructor only passes the resolver to the
 * superclass.
 */
package com.evrinex.a360.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public final class FileTypeRegistry$1 extends AsyncQueryHandler {
    public FileTypeRegistry$1(final ContentResolver resolver) {
        super(resolver);
    }
}
