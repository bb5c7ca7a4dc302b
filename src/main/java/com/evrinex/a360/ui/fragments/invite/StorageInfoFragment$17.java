/*
 * Receives the result of the download data request. On success it hands the DownloadFileData in
 * the bundle to startDownload. On failure it shows a download-failed toast.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.responses.DownloadFileData;

final class StorageInfoFragment$17 implements ServiceCallback {
    final StorageInfoFragment fragment;

    StorageInfoFragment$17(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceSuccess(Bundle bundle) {
        if (StorageInfoFragment.debug2) {
            String simpleName = fragment.className;
        }
        // The result is acted on only while attached, with a bundle that holds the download data
        // key; otherwise it is dropped.
        if (fragment.getActivity() != null && bundle != null && bundle.containsKey(StorageService.BUNDLE_FILE_DOWNLOAD_DATA)) {
            fragment.startDownload((DownloadFileData) bundle.getSerializable(StorageService.BUNDLE_FILE_DOWNLOAD_DATA));
        }
    }

    @Override
    public final void onServiceFailure(int errorCode, String message) {
        if (fragment.getActivity() != null) {
            // The failure toast appears only while the network is connected, so a failure while
            // offline shows nothing here.
            if (HttpRequests.isNetworkConnected(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), R.string.info_panel_downloading_file_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
