/*
 * Logs viewer menu use: both methods send one parameter, the action, under separate event names
 * for the contextual menu and the action menu.
 */
package com.evrinex.a360.utils;

import android.content.Context;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.HashMap;

public final class ViewerMenuAnalytics {

    public static void trackContextualMenu(final Context context, final int action) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The action argument must be a string resource id; its localised text, not the id, is
        // what gets sent.
        paramsMap.put(context.getString(R.string.analytics_key_action), context.getString(action));
        Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_viewer_contextual_menu, paramsMap);
    }

    public static void trackActionMenu(final Context context, final int action) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(context.getString(R.string.analytics_key_action), context.getString(action));
        Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_viewer_action_menu, paramsMap);
    }
}
