/*
 * Finds the URI of a file the user picked or shared, then starts a background resolve task that
 * turns it into a local path. The listener is stored and told onQueryStart before anything else
 * happens. The resolved callback later reads that stored listener to send onQueryEnd.
 * queryFileFromIntent is the form for an incoming intent that is both the source of the URI and
 * the intent to forward.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.helpers.view.util.FileResolveCallback;
import com.evrinex.helpers.view.util.FileResolveTask;

public final class UploadFileQuery {
    FileQueryListener callback;
    private FileResolveCallback listener;

    public final void queryFile(Activity activity, Intent baseIntent, Intent actionIntent, Uri uri, FileQueryListener listener) {
        callback = listener;
        if (callback != null) {
            callback.onQueryStart();
        }

        Uri fileUri = uri;
        // Lookup order: the explicit uri argument, then the intent's data, then the first clip
        // item's URI. A later source is tried only when all the earlier ones gave null.
        if ((fileUri == null) && (actionIntent != null)) {
            if (actionIntent.getData() != null) {
                fileUri = actionIntent.getData();
            } else if ((actionIntent.getClipData() != null) && (actionIntent.getClipData().getItemCount() > 0)) {
                ClipData.Item clipItem = actionIntent.getClipData().getItemAt(0);
                if ((clipItem != null) && (clipItem.getUri() != null)) {
                    fileUri = clipItem.getUri();
                }
            }
        }

        // EXTRA_STREAM is used only when no URI has been found yet and the extra really holds a
        // Uri, so a stream extra of another type is skipped.
        if ((fileUri == null) && (actionIntent != null)) {
            if (actionIntent.hasExtra(Intent.EXTRA_STREAM)) {
                Object extraStream = actionIntent.getExtras().get(Intent.EXTRA_STREAM);
                if ((extraStream != null) && (extraStream instanceof Uri)) {
                    fileUri = (Uri) extraStream;
                }
            } else if (actionIntent.hasExtra(Intent.EXTRA_TEXT)) {

            }
        }

        // The task runs even if fileUri is still null, so the failure path in FileResolvedCallback
        // reports the error and ends the query.
        this.listener = new FileResolvedCallback(this, baseIntent, activity, fileUri);
        new FileResolveTask(activity, this.listener).execute(new Uri[]{fileUri});
    }

    public final void queryFileFromIntent(Activity act, Intent intent, FileQueryListener callback) {
        queryFile(act, intent, intent, null, callback);
    }
}
