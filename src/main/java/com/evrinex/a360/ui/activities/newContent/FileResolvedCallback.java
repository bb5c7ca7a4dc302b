/*
 * Receives the local path and file name once a picked or shared file URI has been resolved, and
 * decides whether the upload screen can start. When it can, it copies the path and name into the
 * caller's intent and redirects that intent to the upload activity. When it can't, it picks an
 * error message, logs an analytics error with the URI details, and shows a toast. In every case it
 * finishes by calling onQueryEnd on the listener stored in the owning query, which closes the
 * onQueryStart that queryFile sent.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsException;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.util.FileResolveCallback;

import java.io.File;

final class FileResolvedCallback implements FileResolveCallback
{
    final UploadFileQuery query;
    final Intent intent;
    final Activity activity;
    final Uri uri;

    FileResolvedCallback(UploadFileQuery uploadFileQuery, Intent intent, Activity activity, Uri uri) {
        this.query = uploadFileQuery;
        this.intent = intent;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onFileResolved(String path, String fileName) {
        try {
            File file = null;
            if (path != null)
            {
                file = new File(path);
            }

            // A null path is caught first, so the exists check on the possibly null file is never
            // reached. An empty path also counts as a failure before the file system is touched.
            if ((path == null) || path.isEmpty() || (!file.exists()))
            {
                String errorMessage;

                // show generic error
                if (!HttpRequests.isNetworkConnected(activity)) {
                    errorMessage = activity.getString(R.string.network_no_internet_connection);

                } else {
                    errorMessage = StringResources.formatWithAppName(activity.getResources(), R.string.create_content_error_picking_file);
                }

                // if it's a cloud file show the device not support the files message.
                if (path != null && (path.toUpperCase().startsWith("HTTP") || path.toUpperCase().startsWith("HTTPS")))
                {
                    errorMessage = activity.getString(R.string.create_content_error_picking_file_from_cloud);
                }

                // Missing values are stored as the text "null", so each of the five keys is always
                // present in the logged error.
                ArrayMap<String, String> analyticsExtras = new ArrayMap<>();
                analyticsExtras.put("fileUri", uri == null ? "null" : uri.toString());
                analyticsExtras.put("filePath", path == null ? "null" : path );
                analyticsExtras.put("fileName", fileName == null? "null" : fileName);
                analyticsExtras.put("fileScheme", uri == null? "null" : uri.getScheme());
                analyticsExtras.put("fileAuthority", uri == null? "null" : uri.getAuthority());
                Analytics.logError(activity, "0", "0", new AnalyticsException("New Content Activity - Couldn't pick a file"), analyticsExtras);

                // show the error message
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
            else
            {
                // The extras are added to the intent that was handed to queryFile. For
                // queryFileFromIntent this is the incoming intent itself, so its original extras
                // go along to the upload screen.
                intent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH, path);
                intent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_NAME, fileName);
                if (activity != null)
                {
                    intent.setComponent(new ComponentName(activity, NewContentUploadFileActivity.class));
                    activity.startActivity(intent);
                }
            }
        } catch (SecurityException ex) {

            // no rights to read the file, nothing is shown

        } finally {
            // This runs in finally, so onQueryEnd fires even when reading the file throws a
            // SecurityException or the launch fails. The listener is read from the query at this
            // point, so a later queryFile call on the same query would have replaced it.
            if (query.callback != null)
            {
                query.callback.onQueryEnd();
            }
        }
    }

}
