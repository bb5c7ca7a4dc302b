/*
 * Routes a folder tap in the storage list to the right destination, and the first matching rule
 * wins. A folder whose external site needs a forced login opens the login screen. A folder of type
 * -1 opens the wiki view. A root-level folder that is not isNitrogen and has no external site
 * opens as a project. Every other folder opens as a nested storage list. Each tap is logged for
 * analytics before routing.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;

public final class FolderOpenFragment

        extends StorageListFragment {
    @Override
    public final void onFolderClick(FolderEntity folder) {
        AnalyticsHelper.trackFolderOpened(folder, getActivity());
        ExternalStorageEntity externalStorageEntity = ExternalStorageHelper.isForceLoginBuzzsawNeeded(folder, getActivity().getContentResolver());
        // A non-null entity means a login is required. Its site and user names prefill the login
        // screen, and the folder itself is not opened.
        if (externalStorageEntity != null) {
            Intent intent = BuzzsawLoginActivity.createIntent(getActivity(), getString(R.string.buzzsaw_site_requires_login),
                    false, externalStorageEntity.siteName, externalStorageEntity.userName);
            getActivity().startActivity(intent);
        } else if (folder.type.intValue() == -1) {
            // -1 marks a wiki folder
            Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, R.string.analytics_event_name_data_open_wiki_folder);
            HomeBus.navigateToWiki(folder);
        } else if (isRootFolder() &&
                !folder.isNitrogen()
                && folder.externalSite == null) {
            HomeBus.navigateToProject(folder);
        } else {
            HomeBus.navigateToStorage(folder);
        }
    }
}
