/*
 * Logs a debug event when viewer parts finish loading, with status, sheet type, file extension and
 * cache use always present, and failure reason and error code added only when they are set.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

public final class ViewerPartsAnalytics {

    public static void trackPartsLoaded(final Context context,
                                        final FileEntity file, final SheetEntity sheet, boolean success,
                                        boolean isCached, int failureTypeStringId, int errorCode) {

        final ArrayMap<String, String> eventMap = new ArrayMap<String, String>();

        eventMap.put(context.getString(R.string.analytics_key_status),
                context.getString(success
                        ? R.string.analytics_value_status_success
                        : R.string.analytics_value_status_failure));
        eventMap.put(context.getString(R.string.analytics_key_sheet_type),
                AnalyticsHelper.getSheetTypeLabel(context, sheet));
        eventMap.put(context.getString(R.string.analytics_key_extension),
                AnalyticsHelper.getFileExtension(file, context));
        eventMap.put(context.getString(R.string.analytics_key_cache),
                AnalyticsHelper.getYesNoLabel(context, isCached));
        // Zero marks "no failure reason", since Android resource ids are never 0.
        if (failureTypeStringId != 0) {
            eventMap.put(context.getString(R.string.analytics_key_failure_reason),
                    context.getString(failureTypeStringId));
        }
        if (errorCode != 0) {
            // Error codes are sent as decimal text, so 7 becomes "7"; a code of zero is left out.
            eventMap.put(context.getString(R.string.analytics_key_error_code),
                    String.valueOf(errorCode));
        }

        // Unlike the other loggers here, the event name is resolved to a string before logging.
        Analytics.logEvent(context, TrackingMode.MODE_ONE,
                context.getString(R.string.analytics_event_name_debug_viewer_parts_loaded),
                eventMap);
    }
}
