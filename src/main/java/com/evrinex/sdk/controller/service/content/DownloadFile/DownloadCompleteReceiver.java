/*
 * Bridges the download-complete broadcast to DownloadFileService, forwarding only the finished
 * download's id.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system's download-complete broadcast for the downloads this app enqueued and hands
 * each one to DownloadFileService's finishDownload action.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the id extra passes 0.
        DownloadFileService.dispatchFinishDownload(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
    }
}
