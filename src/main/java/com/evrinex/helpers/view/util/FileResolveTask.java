/*
 * Resolves the first uri passed to execute into a FileInfo on a background thread, then hands its
 * path and name to the callback on the main thread.
 */
package com.evrinex.helpers.view.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class FileResolveTask extends AsyncTask<Uri, Void, FileInfo> {

    /**
     * Weak references let the context and callback be collected while the task runs; if the
     * context is gone, no lookup happens.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FileResolveCallback> callbackRef;

    public FileResolveTask(Context context, FileResolveCallback callback) {
        contextRef = new WeakReference<>(context);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected final FileInfo doInBackground(Uri... params) {
        try {
            if (contextRef != null && contextRef.get() != null) {
                return UriFileResolver.getFilePath(contextRef.get(), params[0]);
            }
        } catch (SecurityException e) {
            // no access to the uri, no result
        }

        return null;
    }

    @Override
    protected final void onPostExecute(FileInfo result) {
        // The callback is skipped when resolution gave null, as after a SecurityException or a
        // lost context.
        if(callbackRef != null && callbackRef.get() != null && result != null) {
            callbackRef.get().onFileResolved(result.path, result.name);
        }
    }
}
