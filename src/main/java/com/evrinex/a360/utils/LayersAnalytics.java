/*
 * Logs three viewer layer events, show all, toggle and isolate, as MODE_ONE analytics events, each
 * carrying the source label and, for toggle, a show or hide state.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.Map;

public final class LayersAnalytics {

    /**
     * sourceResId is always resolved, with no zero check as in AuthAnalytics, so it must be a
     * valid string resource or getString throws Resources.NotFoundException.
     */
    public static void trackShowAllLayers(final Context context, final int sourceResId) {
        Map<String, String> params = new ArrayMap<String, String>();

        params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));

        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_viewer_layers_show_all),
                params);
    }

    /**
     * Same sourceResId rule as trackShowAllLayers; the extra state parameter carries show when
     * isShow is true and hide otherwise.
     */
    public static void trackToggleLayers(final Context context, final boolean isShow, final int sourceResId) {
        Map<String, String> params = new ArrayMap<String, String>();

        int stateRid = isShow ? R.string.analytics_value_state_show : R.string.analytics_value_state_hide;
        params.put(context.getString(R.string.analytics_key_state), context.getString(stateRid));

        params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));

        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_viewer_layers_toggle),
                params);
    }

    public static void trackIsolateLayers(final Context context, final int sourceResId) {
        Map<String, String> params = new ArrayMap<String, String>();

        // Same shape as trackShowAllLayers; only the event name differs.
        params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));

        Analytics.logEvent(context,
                TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_viewer_layers_isolate),
                params);
    }
}
