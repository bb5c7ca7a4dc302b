/*
 * Builds analytics events for sharing: each method puts its parameters into a map whose keys are
 * localised string resources and logs that map under a fixed event name resource with
 * TrackingMode.MODE_ONE.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.Map;

/**
 * Analytics tracking for share-related actions.
 *
 */
public final class ShareAnalytics {

    public static void trackShareDialog(final Context context,
                                        final String source) {
        final Map<String, String> eventMap = new ArrayMap<String, String>();
        // The source string is passed through unchanged as the only parameter.
        eventMap.put(context.getString(R.string.analytics_key_source), source);

        Analytics.logEvent(context, TrackingMode.MODE_ONE,
                R.string.analytics_event_name_data_share_dialog, eventMap);
    }

    public static void trackShareToggle(final Context context,
                                        final boolean shared, final boolean manual,
                                        final boolean allowDownload) {
        final Map<String, String> eventMap = new ArrayMap<String, String>();
        // Booleans become localised yes/no labels through AnalyticsHelper.
        eventMap.put(context.getString(R.string.analytics_key_enable),
                AnalyticsHelper.getYesNoLabel(context, shared));
        // The manual flag chooses between the manual and auto type labels, so false is reported as
        // auto.
        eventMap.put(context.getString(R.string.analytics_key_type),
                manual
                    ? context.getString(R.string.analytics_value_type_manual)
                    : context.getString(R.string.analytics_value_type_auto));
        eventMap.put(context.getString(R.string.analytics_key_allow_download),
                AnalyticsHelper.getYesNoLabel(context, allowDownload));

        Analytics.logEvent(context, TrackingMode.MODE_ONE,
                R.string.analytics_event_name_data_share_toggle, eventMap);
    }
}
