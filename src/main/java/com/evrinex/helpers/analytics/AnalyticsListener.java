/*
 * Contract that each analytics backend implements. Analytics forwards every call to all registered
 * implementations, and the error passed to logError is never null when it comes through Analytics.
 */
package com.evrinex.helpers.analytics;

import android.content.Context;

import java.util.Map;

public interface AnalyticsListener {
    void start(Context applicationContext);

    void logEvent(Context context, int mode, String event, Map<String, String> params);

    void setScreenName(Context context, String screenName);

    void setUserProperty(Context context, String propertyName, Object value);

    void logError(Context context, String description, String errorId, Throwable error, android.support.v4.util.ArrayMap<String, String> details);

    void stop(Context applicationContext);

    void setUserId(Context context, String userId);

    void flush(Context context);
}
