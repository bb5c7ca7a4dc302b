/*
 * Callback for the public-viewer lookup sent by launchPublicViewer. On success it stores the
 * returned OpenPublicLinkResponse on the activity's PublicViewerLaunchData, logs a file event,
 * opens the file and finishes the launcher. On failure it logs the event without file info, clears
 * launchData so later steps treat the launch as ordinary, shows a toast, and falls back to
 * proceedWithMigration(true).
 */
package com.evrinex.a360.ui.activities.launcher;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.PublicViewerLaunchData;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

final class A360LauncherActivity$3 implements ServiceCallback {
    final A360LauncherActivity activity;

    A360LauncherActivity$3(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceSuccess(Bundle result) {
        // A result without the public-link entry does nothing at all: the launcher neither
        // finishes nor falls back, and stays on the layout set by launchPublicViewer.
        if (result.containsKey(StorageService.RESULT_PUBLIC_LINK_DATA)) {
            OpenPublicLinkResponse plr = (OpenPublicLinkResponse) result.getSerializable
                    (StorageService.RESULT_PUBLIC_LINK_DATA);
            // launchData may have been replaced by a newer intent in onNewIntent. The file is
            // opened only while it is still a public-viewer launch, but the activity finishes
            // either way.
            if (activity.launchData instanceof PublicViewerLaunchData) {
                ((PublicViewerLaunchData) activity.launchData).data = plr;

                AnalyticsHelper.trackFileEvent(activity,
                        R.string.analytics_event_name_url_scheme_public_viewer,
                        plr.fileInfo);
                FileOpener fileAction = new FileOpener();
                fileAction.openPublicLink(plr, activity);
            }

            activity.finish();
        }
    }

    @Override
    public final void onServiceFailure(int code, String description) {
        AnalyticsHelper.trackFileEvent(activity,
                R.string.analytics_event_name_url_scheme_public_viewer, null);

        //stop the launch flow and show error.
        activity.launchData = null;

        int messageStringResId = R.string.fetching_file_is_not_available;
        // Only an expired manifest gets its own message; every other error code shows the generic
        // unavailable text.
        if(code == ErrorEnum.ErrorViewerManifestExpired.getErrorCode()) {
            messageStringResId = R.string.fetching_file_is_expired;
        }
        Toast.makeText(activity, messageStringResId, Toast.LENGTH_LONG).show();

        //this point mean that public link failed.
        //lets continue with the normal launch flow.
        activity.proceedWithMigration(true);
    }
}
