/*
 * Callback for the public-link lookup sent by openPublicLink. It carries the password (null when
 * none was entered), the launch data, the flag named fromPasswordDialog (which openPublicLink
 * fills from its loginFirst argument) and the FileOpener to use. Success stores the response on
 * the activity's PublicLinkLaunchData and then either continues the normal launch or opens the
 * file directly, finishing in both cases. Failure with a password prompts again through
 * handlePublicLink; failure without one drops the launch data and hands over to
 * ensureExpansionFiles.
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
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

final class A360LauncherActivity$4 implements ServiceCallback {
    final A360LauncherActivity activity;
    final String password;
    final PublicLinkLaunchData launchData;
    final boolean fromPasswordDialog;
    final FileOpener fileAction;

    A360LauncherActivity$4(A360LauncherActivity activity,
            String password,
            PublicLinkLaunchData launchData, boolean fromPasswordDialog, FileOpener fileAction) {
        this.activity = activity;
        this.password = password;
        this.launchData = launchData;
        this.fromPasswordDialog = fromPasswordDialog;
        this.fileAction = fileAction;
    }

    @Override
    public final void onServiceSuccess(Bundle result) {
        if (result.containsKey(StorageService.RESULT_PUBLIC_LINK_DATA)) {
            OpenPublicLinkResponse plr = (OpenPublicLinkResponse) result.getSerializable(StorageService.RESULT_PUBLIC_LINK_DATA);
            // The protection flag comes from the captured launch data, not from the response, so
            // the event reflects how the link arrived.
            AnalyticsHelper.trackFileProtectionEvent(activity,
                    R.string.analytics_event_name_url_scheme_public_link,
                    plr.fileInfo, launchData.isProtected);

            if (activity.launchData instanceof PublicLinkLaunchData) {
                ((PublicLinkLaunchData) activity.launchData).data = plr;
                // A true flag means a session and a stored account already exist.
                // continueLaunch(false) then starts MainPageActivity with the launch data as
                // extras, while a false flag opens the file straight away.
                if (fromPasswordDialog) {
                    activity.continueLaunch(false);
                } else {
                    fileAction.openPublicLink(plr, activity);
                }
            }

            // This is reached even when launchData was replaced meanwhile, so the launcher always
            // closes after a successful lookup.
            activity.finish();
        }
    }

    @Override
    public final void onServiceFailure(int code, String description) {
        if (password != null) {
            //password was entered
            if (code == ErrorEnum.FileNotAccessible.getErrorCode()) {
                // After a password was entered, FileNotAccessible is taken to mean the password
                // was wrong.
                Toast.makeText(activity, R.string.public_link_wrong_password_message, Toast
                        .LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.fetching_file_is_not_available, Toast
                        .LENGTH_LONG).show();
            }
            // Running handlePublicLink again shows the password dialog once more for protected
            // links, so the user can retry.
            activity.handlePublicLink(launchData);
        } else {
            //stop the launch flow and show error.
            activity.launchData = null;
            // After the toast, ensureExpansionFiles receives the inverse of the flag. Without an
            // existing login, continueLaunch therefore requires one; with an existing login it
            // goes on without one.
            Toast.makeText(activity, R.string.fetching_file_is_not_available, Toast.LENGTH_LONG)
                    .show();

            //this point mean that public link failed.
            //from here will be decided which activities will be launched - main page or login
            activity.ensureExpansionFiles(fromPasswordDialog ? false : true);
        }
    }
}
