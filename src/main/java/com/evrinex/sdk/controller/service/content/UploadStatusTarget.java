/*
 * Names the table URI, id column and status column that fetchContent deletes from or updates after
 * an upload.
 */
package com.evrinex.sdk.controller.service.content;

import android.net.Uri;

public final class UploadStatusTarget {

    public Uri uri;
    public String idColumn;
    public String statusColumn;

    public UploadStatusTarget(Uri uri, String idColumn, String statusColumn) {
        this.uri = uri;
        this.idColumn = idColumn;
        this.statusColumn = statusColumn;
    }
}
