package com.evrinex.a360.ui.fragments.invite;

import android.content.Context;
import android.content.DialogInterface;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the Yes button of the delete confirmation. It closes the info panel, logs a delete event
 * tagged with the info source and a file or folder type, and then deletes the fragment's item.
 */
final class StorageInfoFragment$11$1 implements DialogInterface.OnClickListener {
    final StorageInfoFragment$11 owner;

    StorageInfoFragment$11$1(StorageInfoFragment$11 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeBus.closeInfoPanel();
        Context activity = this.owner.fragment.getActivity();
        // isFile was fixed when the owning click handler was built, and here it only picks the
        // analytics type value.
        boolean isFile = this.owner.isFile;
        Map hashMap = new HashMap();
        hashMap.put(activity.getString(R.string.analytics_key_source),
                activity.getString(R.string.analytics_value_source_info));
        hashMap.put(activity.getString(R.string.analytics_key_type), activity.getString(isFile ? R.string.analytics_value_type_file : R.string.analytics_value_type_folder));
        Analytics.logEvent(activity, TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_file_action_delete), hashMap);
        // The delete runs last, after the panel has closed and the event has been logged.
        StorageInfoFragment.deleteItem(this.owner.fragment);
    }
}
