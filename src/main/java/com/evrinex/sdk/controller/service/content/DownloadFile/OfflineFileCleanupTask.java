/*
 * Runs on an AsyncTask background thread and, for each file returned by
 * FileEntity.getOfflineAndOpenInFiles, deletes its downloaded data and resets its rows through
 * OfflineFileCleaner.clearDownloadState.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.evrinex.sdk.model.entities.FileEntity;

import java.util.Iterator;
import java.util.List;

public final class OfflineFileCleanupTask extends AsyncTask {
  final Context context;

  public OfflineFileCleanupTask(Context context) {
    this.context = context;
  }

  /**
   * A null context or a null file list makes the task finish without doing anything, and it always
   * returns null.
   */
  private Void clearOfflineFiles() {
    Context cont;
    if (this.context != null) {
      cont = this.context;
      ContentResolver contentResolver = cont.getContentResolver();
      cont = this.context;
      List files = FileEntity.getOfflineAndOpenInFiles(cont);
      if (files != null) {
        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
          FileEntity fileEntity = (FileEntity) iterator.next();
          OfflineFileCleaner.clearDownloadState(fileEntity, contentResolver, true);
        }
      }
    }

    return null;
  }

  protected Object doInBackground(Object[] objects) {
    return this.clearOfflineFiles();
  }


}
