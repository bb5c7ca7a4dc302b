/*
 * Fans out every analytics call to all listeners registered through addListener, in the order they
 * were added, by looping over one shared static list. The four logEvent overloads and
 * logTimedEvent all pass through dispatchEvent. The overloads that take an int resolve it as a
 * string resource first. logError makes sure listeners always receive a non-null exception. A
 * listener only receives calls made after it has been added, so listeners should be registered
 * before start.
 */
package com.evrinex.helpers.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    public static boolean debug = false;
    /**
     * A listener added twice is kept twice and receives each call twice.
     */
    private static ArrayList<AnalyticsListener> listeners = new ArrayList<>();

    public static void start(Context applicationContext) {
        for (AnalyticsListener l : listeners) {
            l.start(applicationContext);
        }
    }

    /**
     * The int event is a string resource id that context.getString resolves before dispatch, so
     * the context must be non-null here.
     */
    public static void logEvent(Context context, int mode, int event) {
        dispatchEvent(context, mode, context.getString(event), null);
    }

    public static void logEvent(Context context, int mode, int event, Map<String, String> params) {
        dispatchEvent(context, mode, context.getString(event), params);
    }

    public static void logEvent(Context context, int mode, String event) {
        dispatchEvent(context, mode, event, null);
    }

    public static void logEvent(Context context, int mode, String event, Map<String, String> params) {
        dispatchEvent(context, mode, event, params);
    }

    public static void setScreenName(Context context, String screenName) {
        for (AnalyticsListener l : listeners) {
            l.setScreenName(context, screenName);
        }
    }

    public static void setUserProperty(Context context, String propertyName, Object value) {
        for (AnalyticsListener l : listeners) {
            l.setUserProperty(context, propertyName, value);
        }
        if (debug) {
            if (propertyName != null && value != null) {
                new StringBuilder("setUserProperties: ").append(propertyName).append(" value: ").append(value);
            }
        }
    }

    public static void logError(Context context, String description, String errorId, AnalyticsException error) {
        Analytics.logError(context, description, errorId, error, null);
    }

    public static void logError(Context context, String description, String errorId, AnalyticsException error, android.support.v4.util.ArrayMap<String, String> details) {
        // When the caller passes no error, a default is built from the description. For example,
        // "timeout" becomes the message "_MANUAL: Error #timeout" because of the
        // AnalyticsException prefix.
        if (error == null) {
            error = new AnalyticsException("Error #" + description);
        }

        for (AnalyticsListener l : listeners) {
            l.logError(context, description, errorId, error, details);
        }
    }

    public static void addListener(AnalyticsListener analyticsListener) {
        listeners.add(analyticsListener);
    }

    public static void stop(Context applicationContext) {
        for (AnalyticsListener l : listeners) {
            l.stop(applicationContext);
        }
    }

    /**
     * Params may be null and are handed to each listener unchanged.
     */
    private static void dispatchEvent(Context context, int mode, String event, Map<String, String> params) {
        if (debug) {
            if (params != null) {
                new StringBuilder("event: ").append(event).append(" params: ").append(params.toString());
            }
        }
        for (AnalyticsListener l : listeners) {
            l.logEvent(context, mode, event, params);
        }
    }

    /**
     * Logs the event with how long it took, in seconds, as a duration bucket under "time".
     */
    public static void logTimedEvent(Context context, String event, long seconds, Map<String, String> params) {
        // Copying the map keeps the caller's map free of the added entry. A "time" key supplied by
        // the caller is overwritten.
        Map<String, String> timed = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        timed.put("time", DurationBucket.shortDurationBucket(seconds));
        // Timed events always go out as MODE_ONE. For example, 47 seconds is sent as "time" =
        // "45-60".
        dispatchEvent(context, TrackingMode.MODE_ONE, event, timed);
    }

    public static void setUserId(Context context, String userId) {
        for (AnalyticsListener l : listeners) {
            l.setUserId(context, userId);
        }
    }

    public static void flush(Context context) {
        for (AnalyticsListener l : listeners) {
            l.flush(context);
        }
    }
}
