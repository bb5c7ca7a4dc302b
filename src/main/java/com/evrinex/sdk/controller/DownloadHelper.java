/*
 * Thin static layer over the system DownloadManager. The two enqueue methods build a Request with
 * optional headers, a title and a destination under the app's external Downloads folder, and
 * return the DownloadManager id. The cancel, info and query methods take that id back.
 * queryDownloadValues reads one row into ContentValues keyed like the sheet columns. The status
 * helpers map a list of sheet status codes through DownloadUtils to one DownloadStatus, then to a
 * string resource.
 */
package com.evrinex.sdk.controller;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evrinex.a360.R;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands sheet downloads to the system DownloadManager and reads their state back. Sheet states
 * are DownloadManager status codes; a file's state is the aggregate of its sheets'.
 */
public final class DownloadHelper {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DownloadHelper() {
    }

    /**
     * Downloads into the app's download folder, under fileId/sheetId/fileName, sending the given
     * headers. The download runs without a system notification.
     */
    public static long enqueueDownload(String url, String title, String fileId, String sheetId, Context context,
                                       String fileName, FileEntity.ModelType modelType, HashMap<String, String> headers) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // A null header map means no extra headers; otherwise each entry becomes one request
        // header.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addRequestHeader(header.getKey(), header.getValue());
            }
        }
        request.setTitle(title);
        // The description falls back to the file name when no model type is given.
        request.setDescription(modelType != null ? modelType.name() : fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // The relative path fileId/sheetId/fileName keeps sheets of different files apart. For
        // example, file "f1", sheet "s2" and name "a.dwg" land at f1/s2/a.dwg under the app's
        // external Downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                fileId + "/" + sheetId + "/" + fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // cancelDownload, getDownloadInfo and queryDownloadValues all need this returned id later.
        return manager.enqueue(request);
    }

    /**
     * Downloads a whole file into the app's download folder. A download the app opens itself runs
     * without a system notification; any other shows one and stays with DownloadManager.
     */
    public static long enqueueDownload(Context context, String url, String fileName, String mimeType,
                                       HashMap<String, String> headers, boolean openInApp) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addRequestHeader(header.getKey(), header.getValue());
            }
        }
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        // In-app downloads stay hidden; any other download shows a notification while running and
        // after it completes.
        request.setNotificationVisibility(openInApp ? DownloadManager.Request.VISIBILITY_HIDDEN
                : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Unlike the sheet variant there is no folder prefix, so every whole-file download sits
        // directly in the app's Downloads folder under its own name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    public static void cancelDownload(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // remove takes the download out of DownloadManager. A later queryDownloadValues for the
        // same id then finds no row and reports it as failed with "download not found".
        manager.remove(downloadId);
    }

    /**
     * The download's state under "download_status" and, once it has one, its local file path
     * under "local_filename".
     */
    public static HashMap<String, Object> getDownloadInfo(Context context, long downloadId) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        // queryDownloadValues always sets download_status, so the status key is never missing from
        // this map.
        ContentValues values = queryDownloadValues(context, downloadId);
        info.put("download_status", values.getAsInteger("download_status"));
        // Despite the key name, this is the plain path that queryDownloadValues extracted, and it
        // is null unless the download succeeded.
        String localUri = values.getAsString("local_uri");
        info.put("local_filename", localUri);
        return info;
    }

    /**
     * The state, local uri, failure reason and size of a download, as sheet columns.
     */
    public static ContentValues queryDownloadValues(Context context, long downloadId) {
        ContentValues values = new ContentValues();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Filters by the single id, so only the first row is read.
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // No cursor or no row means DownloadManager no longer knows the id; that case falls to
            // the else branch and reads as failed.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                values.put("download_status", status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // the app reads the local copy as a path (new File(..), "file://" + ..)
                    values.put("local_uri", Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                    // local_uri and file_size are set only for successful downloads. Pending,
                    // running or paused downloads carry just their status.
                    values.put("file_size", cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // DownloadUtils.errorMessage turns the numeric reason into text before it is
                    // stored, so callers get a message rather than a code.
                    values.put("download_fail_reason",
                            DownloadUtils.errorMessage(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))));
                }
            } else {
                // A missing download is stored as STATUS_FAILED with a fixed reason, so callers
                // treat it like any other failure.
                values.put("download_status", DownloadManager.STATUS_FAILED);
                values.put("download_fail_reason", "download not found");
            }
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released even if a read throws.
                cursor.close();
            }
        }
        return values;
    }

    /**
     * ReadyForOffline once every sheet is downloaded; Failed if any failed; Downloading or Pending
     * while any is under way; ShouldDownload otherwise.
     */
    public static DownloadStatus getAggregateStatus(ArrayList<FileEntity.SheetDownloadStatus> sheets) {
        // No sheets means the file reads as ShouldDownload; getDownloadResult turns this same case
        // into null instead.
        if (sheets == null || sheets.isEmpty()) {
            return DownloadStatus.ShouldDownload;
        }
        boolean allReady = true;
        boolean anyDownloading = false;
        boolean anyPending = false;
        for (FileEntity.SheetDownloadStatus sheet : sheets) {
            // Each sheet's DownloadManager code is mapped through DownloadUtils before it is
            // compared.
            DownloadStatus status = DownloadUtils.statusFromCode(sheet.downloadStatus);
            // Any failed sheet decides the result at once, whatever the other sheets hold and
            // wherever the failed one sits in the list.
            if (status == DownloadStatus.Failed) {
                return DownloadStatus.Failed;
            }
            allReady &= status == DownloadStatus.Ready;
            // FailedRetrying counts as still downloading, not as failed.
            anyDownloading |= status == DownloadStatus.Downloading || status == DownloadStatus.FailedRetrying;
            anyPending |= status == DownloadStatus.Pending;
        }
        // allReady is checked before anyDownloading. Worked examples: Ready + Ready gives
        // ReadyForOffline; Ready + Downloading gives Downloading; Ready + Pending gives Pending;
        // Ready plus a sheet in any other state gives ShouldDownload.
        if (allReady) {
            return DownloadStatus.ReadyForOffline;
        }
        if (anyDownloading) {
            return DownloadStatus.Downloading;
        }
        return anyPending ? DownloadStatus.Pending : DownloadStatus.ShouldDownload;
    }

    /**
     * A file's state from its sheets, or null when it has none.
     */
    public static DownloadStatus getDownloadResult(ArrayList<FileEntity.SheetDownloadStatus> sheets) {
        // The only difference from getAggregateStatus is that a null or empty list yields null
        // rather than ShouldDownload.
        if (sheets == null || sheets.isEmpty()) {
            return null;
        }
        return getAggregateStatus(sheets);
    }

    public static String getStatusMessage(Context context, DownloadStatus status) {
        // status must not be null, because switching on a null enum throws NullPointerException.
        // ShouldDownload and any other unlisted constant fall to the not-downloaded text.
        switch (status) {
            case Ready:
                return context.getString(R.string.download_status_ready);
            case ReadyForOffline:
                return context.getString(R.string.download_status_ready_for_offline);
            case Pending:
                return context.getString(R.string.download_status_pending);
            case Downloading:
                return context.getString(R.string.download_status_downloading);
            case FailedRetrying:
                return context.getString(R.string.download_status_failed_retrying);
            case Failed:
                return context.getString(R.string.download_status_failed);
            default:
                return context.getString(R.string.download_status_not_downloaded);
        }
    }

    /**
     * The message for a DownloadManager status code.
     */
    public static String getDownloadStatusMessage(Context context, Integer downloadStatus) {
        // A null code is replaced by 0 before statusFromCode, so the Integer is never unboxed
        // while it is null.
        return getStatusMessage(context, DownloadUtils.statusFromCode(downloadStatus == null ? 0 : downloadStatus));
    }
}
