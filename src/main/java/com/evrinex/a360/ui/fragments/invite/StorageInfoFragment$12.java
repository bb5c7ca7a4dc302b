/*
 * Shares a file's permalink as plain text through ACTION_SEND, with the file name as the subject.
 * It then logs a permalink action event tagged with the info source.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.content.Intent;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.Map;

final class StorageInfoFragment$12 implements View.OnClickListener {
    final StorageInfoFragment fragment;
    final FileEntity fileEntity;

    StorageInfoFragment$12(StorageInfoFragment fragment, FileEntity fileEntity) {
        this.fragment = fragment;
        this.fileEntity = fileEntity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, this.fileEntity.name);
        intent.putExtra(Intent.EXTRA_TEXT, this.fileEntity.permalink);
        intent.setType("text/plain");
        fragment.startActivity(intent);
        Map hashMap = new android.support.v4.util.ArrayMap();
        hashMap.put(fragment.getString(R.string.analytics_key_source),
                fragment.getString(R.string.analytics_value_source_info));
        // The event is logged after the share activity has been started.
        Analytics.logEvent(fragment.getActivity(), TrackingMode.MODE_ONE, fragment.getString(R.string.analytics_event_name_file_action_permalink), hashMap);
    }
}
