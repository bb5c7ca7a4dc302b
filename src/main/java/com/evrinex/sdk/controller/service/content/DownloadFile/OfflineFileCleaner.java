/*
 * Removes the local copies of downloaded files and their sheets and, when asked, resets the
 * matching content-provider rows so the file no longer counts as ready for offline use.
 * clearDownloadState first runs clearSheetDownloads for the file's sheets, then deletes the file's
 * own path, then writes the reset values. Each deletion runs on its own AsyncTask, so the rows may
 * be reset before the files are actually gone. isCleanupNeeded and isOverSizeLimit are separate
 * size checks against a limit of about 1000 MB.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.ThumbnailWithRefreshData;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public final class OfflineFileCleaner {
  /**
   * fileEntity must not be null: clearSheetDownloads skips a null entity, but the lines after it
   * read its fields directly. With updateDatabase false, only the files and the thumbnail cache
   * entries are removed, and the rows keep their paths and flags.
   */
  public static void clearDownloadState(FileEntity fileEntity, ContentResolver contentResolver, boolean updateDatabase) {
    clearSheetDownloads(fileEntity, contentResolver, updateDatabase);
    new StringBuilder("call delete file with name:").append(fileEntity.name).append(" path=").append(fileEntity.localDownloadPath);
    deleteFile(fileEntity.localDownloadPath);
    if (updateDatabase) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("last_sync", 0);
      contentValues.put("sheet_download_status_json", "");
      contentValues.put("manifest_request_time_stamp", 0);
      contentValues.put("NOTIFY_WHEN_READY", 0);
      contentValues.put("LOCAL_URI", "");
      contentValues.put("IS_READY_FOR_OFFLINE", Boolean.FALSE);
      contentValues.put("MODIFIED_MS_AT_DOWNLOAD", 0);
      contentValues.put("VERSION_ID_AT_DOWNLOAD", "");
      contentValues.put("IS_OFFLINE_BY_DEMAND", Boolean.FALSE);
      contentValues.put("local_download_path", "");
      // Only the file row whose _id matches fileEntity.id is updated; its sheet rows were already
      // reset inside clearSheetDownloads.
      contentResolver.update(FileEntity.CONTENT_URI, contentValues, "_id LIKE ? ", new String[]{fileEntity.id});
    }
  }

  /**
   * Starts the deletion on a background AsyncTask and returns at once, so callers never learn
   * whether it worked. A null or empty path starts no task, and a file that does not exist just
   * leaves deleted false.
   */
  private static void deleteFile(String fileLocation) {
    if (fileLocation != null && !fileLocation.isEmpty()) {
      (new AsyncTask() {
        protected Object doInBackground(Object[] params) {
          String[] paths = (String[]) params;
          if (paths[0] != null) {
            String path = paths[0];
            boolean deleted;
            if (TextUtils.isEmpty(path)) {
              deleted = false;
            } else {
              File file = new File(path);
              if (file.exists()) {
                deleted = file.delete();
              } else {
                StringBuilder missingMessage = new StringBuilder("File with location: ");
                missingMessage.append(path).append(" doesn't exist");
                deleted = false;
              }
            }

            if (!deleted) {
              StringBuilder failureMessage = new StringBuilder("Failed to delete file ");
              failureMessage.append(paths[0]);
            }
          }

          return null;
        }
      }).execute(new String[]{fileLocation});
    }

  }

  /**
   * 1048576000 is 1000 × 1024 × 1024 bytes, so anything above 1000 MiB is over the limit. Because
   * the argument is an int, it can hold at most about 2 GiB.
   */
  public static boolean isOverSizeLimit(int sizeBytes) {
    return sizeBytes > 1048576000;
  }

  /**
   * Returns true when the space left under the 1000 MB folder limit is no more than the file size
   * plus a 10,000,000-byte margin, with both sides in whole MB. Example: 950 MB are used and
   * fileSizeBytes is 52,428,800. Adding the margin gives 62,428,800 bytes, which divides down to
   * 59 MB. Since 1000 − 950 = 50 ≤ 59, cleanup is needed.
   */
  public static boolean isCleanupNeeded(Context context, long fileSizeBytes) {
    boolean cleanupNeeded = false;

    long usedSpace = 0;

    // Get the external storage directory
    File downloadsFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    // Calculate the total size of files in the folder
    if (downloadsFolder != null) {
      // Only the folder's direct entries are summed, so files inside subfolders are not counted.
      // If the folder is unavailable, usedSpace stays 0 and the full 1000 MB counts as free.
      File[] files = downloadsFolder.listFiles();
      if (files != null) {
        for (File file : files) {
          usedSpace += file.length();
        }
      }
      // Convert bytes to MB
      usedSpace /= (1024 * 1024);
    }
    final long OFFLINE_FOLDER_SIZE_LIMIT = 1000; //1000mb
    long freeSpaceInFolder = OFFLINE_FOLDER_SIZE_LIMIT - usedSpace;

    long freeSpaceThresholdForDownload = 10 * 1000 * 1000;

    long fileSizeThresholdBytes = fileSizeBytes + freeSpaceThresholdForDownload;

    // Integer division rounds down, so almost 1 MB of the threshold can be dropped.
    long fileSizeThresholdInMb = fileSizeThresholdBytes / (1024 * 1024);

    if (freeSpaceInFolder <= fileSizeThresholdInMb) {
      cleanupNeeded = true;
    } else {
      new StringBuilder("freeSpaceInFolder: ").append(freeSpaceInFolder).append(" is bigger then file size with threshold: ").append(fileSizeThresholdInMb).append(" Clearing is not needed");
    }
    return cleanupNeeded;
  }

  /**
   * For each sheet row of the file, deletes its local file, resets its download columns if asked,
   * and evicts every thumbnail URL from the image loader's disk cache. The eviction happens even
   * when updateDatabase is false.
   */
  public static void clearSheetDownloads(FileEntity fileEntity, ContentResolver contentResolver, boolean updateDatabase) {
    if (fileEntity != null) {
      String[] sheetProjection = new String[]{"local_uri", "_id", "file_id", "thumbnails_as_json"};
      Cursor cursor = null;

      try {
        cursor = contentResolver.query(Uri.parse(SheetEntity.CONTENT_URI + "?hub_id="), sheetProjection, "file_id =? ", new String[]{ fileEntity.id}, null);

        // A null cursor skips the loop, and the finally block closes the cursor in every case,
        // including when an exception is thrown.
        while (cursor != null && cursor.moveToNext()) {
          SheetEntity sheetEntity = BaseEntity.createFromCursor(SheetEntity.class, cursor);
          // Rows for which createFromCursor returns null are skipped, with no file or database
          // change.
          if (sheetEntity != null) {
            new StringBuilder("call delete sheet id: ").append(sheetEntity.id);
            deleteFile(sheetEntity.localUri);
            if (updateDatabase) {
              ContentValues sheetValues = new ContentValues();
              sheetValues.put("download_id", 0);
              sheetValues.put("download_status", 0);
              sheetValues.put("local_uri", "");
              sheetValues.put("download_fail_reason", "");
              sheetValues.put("nodes_local_uri", "");
              sheetValues.put("view_local_uri", "");
              // Matching on both id and file_id limits the reset to this file's sheet.
              contentResolver.update(SheetEntity.CONTENT_URI, sheetValues, "_id =? AND file_id =? ", new String[]{sheetEntity.id, sheetEntity.fileId});
            }

            if (sheetEntity.thumbnails != null) {
              for (ThumbnailWithRefreshData thumbnail : sheetEntity.thumbnails) {
                if (!TextUtils.isEmpty(thumbnail.url)) {
                  String urlString = thumbnail.url;
                  ImageLoader imageLoader = ImageLoader.getInstance();
                  DiskCacheUtils.removeFromCache(urlString, imageLoader.getDiskCache());
                }
              }
            }
          }
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

  }
}
