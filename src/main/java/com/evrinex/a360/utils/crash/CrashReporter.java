/*
 * Connects crash reporting to HockeyApp, gated by the pref_crash_report preference. init registers
 * the app-wide crash manager and adds an analytics listener with two active hooks. setUserId
 * records ids for CrashReportListener, and logError saves a handled exception as a report with
 * context text. initialize registers a crash manager for a given context and app id. Each
 * preference is read at call time, so turning reports off stops later logError saves but not a
 * registration already made.
 */
package com.evrinex.a360.utils.crash;

import android.content.Context;
import android.provider.Settings;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsListener;

import java.util.Map;

public final class CrashReporter {

    /**
     * Package-private so that CrashReportListener can read them. A later setUserId call that fails
     * the preference checks leaves the earlier values in place.
     */
    static String deviceId = null;
    static String userId = null;

    static AnalyticsListener listener = new AnalyticsListener() {

        @Override
        public void start(Context context) {
        }

        @Override
        public void logEvent(Context context, int category, String action,
                Map<String, String> params) {
        }

        @Override
        public void setUserId(Context context, String id) {
            // Both preferences default to false and must both be true before any id is stored. The
            // context's application must be an A360Application, or the cast throws
            // ClassCastException.
            if (((A360Application) context.getApplicationContext()).getPreferences()
                    .getBoolean(R.string.hash_analytics_fields_enabled, false) &&
                    ((A360Application) context.getApplicationContext()).getPreferences()
                    .getBoolean(R.string.hockey_app_identity_enabled, false)) {
                userId = id;
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        @Override
        public void setUserProperty(Context context, String name, Object value) {
        }

        @Override
        public void logError(Context context, String origin, String msg,
                Throwable t, android.support.v4.util.ArrayMap<String, String> beaconParams) {

            if (((A360Application) context.getApplicationContext()).preferences.getBoolean(
                    R.string.pref_crash_report, false)) {
                String extraBeaconParamsStringified = null;
                
                // Null or empty params leave this null, so the text reads like "Sync - timeout -
                // null" for origin "Sync" and msg "timeout".
                if (beaconParams != null && !beaconParams.isEmpty()) {
                    try {
                        extraBeaconParamsStringified = beaconParams.toString();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
                
                String addMsg = origin + " - " + msg + " - " + extraBeaconParamsStringified;
                // The text reaches the saved report through CrashReportListener.getDescription,
                // and the throwable is passed unchanged.
                ExceptionHandler.saveException(t, new CrashReportListener(addMsg));
            }
        }

        @Override
        public void stop(Context context) {
        }

        @Override
        public void setScreenName(Context context, String name) {
        }

        @Override
        public void flush(Context context) {
        }
    };
 
    /**
     * Crash reporting for the given screen under the given app id, while the user allows crash
     * reports.
     */
    public static void initialize(Context context, String appId) {
        if (((A360Application) context.getApplicationContext()).preferences.getBoolean(
                R.string.pref_crash_report, false)) {
            CrashManager.register(context, context.getString(R.string.hockeyapp_server_url), appId, new CrashReportListener());
        }
    }

    /**
     * Unlike initialize, this uses the base context and the hockeyapp_app_id resource, and it also
     * attaches the analytics listener.
     */
    public static void init(A360Application app) {
        if (app.preferences.getBoolean(R.string.pref_crash_report, false)) {
            Analytics.addListener(listener);
            CrashManager.register(
                    app.getBaseContext(),
                    app.getString(R.string.hockeyapp_server_url),
                    app.getString(R.string.hockeyapp_app_id),
                    new CrashReportListener());
        }
    }
}
