/*
 * Serves both the open button and the download button of the info panel; the clicked view decides
 * which. Either path logs an event with the same five fields and a different event name. Then it
 * opens an existing local copy or starts a download through the fragment.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.model.entities.FileEntity;

import java.io.File;
import java.util.HashMap;

final class StorageInfoFragment$15 implements View.OnClickListener {
    final StorageInfoFragment fragment;
    /**
     * The open button; a click on any other view counts as a download.
     */
    final View targetView;

    StorageInfoFragment$15(StorageInfoFragment fragment, View targetView) {
        this.fragment = fragment;
        this.targetView = targetView;
    }

    @Override
    public final void onClick(View v) {
        // Stored on the fragment, so the choice stays set after this click returns.
        fragment.shouldOpenFileInView = v.equals(targetView);
        String filePath;
        if (fragment.shouldOpenFileInView) {
            Context activity = fragment.getActivity();
            FileEntity fileEntity = (FileEntity) fragment.storageEntity;
            HashMap hashMap = new HashMap();
            hashMap.put(activity.getString(R.string.analytics_key_source),
                    activity.getString(R.string.analytics_value_source_info));
            // The five fields are source, file source, extension, size label and actual size. The
            // actual size is a decimal string, so a sizeInBytes of 2048 is logged as "2048".
            hashMap.put(activity.getString(R.string.analytics_key_file_source),
                    AnalyticsHelper.getFileSource(activity, fileEntity));
            hashMap.put(activity.getString(R.string.analytics_key_extension),
                    AnalyticsHelper.getFileExtension(fileEntity, activity));
            hashMap.put(activity.getString(R.string.analytics_key_size),
                    AnalyticsHelper.getFileSizeLabel(activity, fileEntity.sizeInBytes));
            hashMap.put(activity.getString(R.string.analytics_key_size_actual),
                    String.valueOf(fileEntity.sizeInBytes));
            Analytics.logEvent(activity, TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_file_action_open_in), hashMap);
        } else {
            // This map is built the same way as in the open branch; only the event name differs.
            Context activity = fragment.getActivity();
            FileEntity fileEntity = (FileEntity) this.fragment.storageEntity;
            HashMap hashMap = new HashMap();
            hashMap.put(activity.getString(R.string.analytics_key_source),
                    activity.getString(R.string.analytics_value_source_info));
            hashMap.put(activity.getString(R.string.analytics_key_file_source),
                    AnalyticsHelper.getFileSource(activity, fileEntity));
            hashMap.put(activity.getString(R.string.analytics_key_extension),
                    AnalyticsHelper.getFileExtension(fileEntity, activity));
            hashMap.put(activity.getString(R.string.analytics_key_size),
                    AnalyticsHelper.getFileSizeLabel(activity, fileEntity.sizeInBytes));
            hashMap.put(activity.getString(R.string.analytics_key_size_actual),
                    String.valueOf(fileEntity.sizeInBytes));
            Analytics.logEvent(activity, TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_file_action_download), hashMap);
        }
        filePath = ((FileEntity) this.fragment.storageEntity).localDownloadPath;
        // A local copy is used only for open. For example, an open click whose localDownloadPath
        // names an existing file calls openFile and returns. A download click, or an open click
        // with an empty path or a missing file, falls through to downloadFile.
        if (fragment.shouldOpenFileInView && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            // The log line is written only while debug2 is set.
            if (StorageInfoFragment.debug2) {
                Log.wtf(this.fragment.className, "Found local version of the file - open it using View intent");
            }
            fragment.openFile(new File(filePath));
            return;
        }
        StorageInfoFragment.downloadFile(this.fragment);
    }
}
