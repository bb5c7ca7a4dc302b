/*
 * Listens for download-complete broadcasts. It handles the downloaded file only while the fragment
 * is attached and the completed download's id equals pendingDownloadId.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class StorageInfoFragment$4 extends BroadcastReceiver {
    final StorageInfoFragment fragment;

    StorageInfoFragment$4(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The checks run in order, so the id comparison happens only for a non-null intent whose
        // action is the download-complete action. A missing id extra reads as -1.
        if (this.fragment.getActivity() != null
                && intent != null 
                && intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")
                && intent.getLongExtra("extra_download_id", -1) == this.fragment.pendingDownloadId) {
            if (StorageInfoFragment.debug2) {
                Log.wtf(this.fragment.className, "download receiver + download found");
            }
            StorageInfoFragment.handleDownloadedFile(this.fragment, this.fragment.pendingDownloadId);
        }
    }
}
