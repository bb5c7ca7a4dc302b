/*
 * Downloads one file off the UI thread under a partial wake lock, using AsyncTask's fixed order.
 * onPreExecute acquires the lock, doInBackground calls DownloadUtils with headers built from the
 * UserSession, and onPostExecute releases the lock before reporting. The wakeLock field links the
 * first and last steps, so the lock is held for the whole transfer.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.sdk.UserSession;

import java.io.File;
import java.util.HashMap;

public final class FileDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;

    private String url;

    private DownloadCallback callback;

    private PowerManager.WakeLock wakeLock;

    public FileDownloadTask(Context context, String url, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... ssUrl) {
        // Define a HashMap and add the headers you wish to be present with the HTTP request.
        UserSession userSession = UserSession.getInstance();
        HashMap<String, String> headers = new HashMap<String, String>();
        // Every header value comes from the UserSession singleton's delegate or token at the time
        // the background step runs.
        headers.put("X-Consumer-Key", userSession.delegate.apiConsumerKey);

        headers.put("X-App-Version", String.valueOf(userSession.delegate.appVersion));
        headers.put("accept_language", userSession.delegate.acceptLanguage);
        headers.put("X-Server-Version", "0.2");
        headers.put("User-Agent", "Android");
        headers.put("Authorization", userSession.getToken());

        // execute must be given at least one string, read as ssUrl[0]; the constructor's url is
        // passed as the second argument.
        return DownloadUtils.downloadFile(ssUrl[0], url, headers, false);
    }

    @Override
    protected void onPostExecute(String result) {
        wakeLock.release();
        // A returned path counts only if the file exists on disk; otherwise the callback gets
        // null.
        if (result != null && new File(result).exists()) {
            callback.onDownloadComplete(result);
        } else {
            callback.onDownloadComplete(null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (callback != null) {
            if (progress != null && progress.length > 0) {
                progress[0].intValue();
            }
        }
    }
}
