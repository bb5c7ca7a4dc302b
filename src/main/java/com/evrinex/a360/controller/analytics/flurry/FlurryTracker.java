/*
 * Forwards app analytics calls to the Flurry SDK. The calls that reach Flurry first check
 * isEnabled, which needs both the application's analytics switch and this tracker's own flag.
 * start opens a Flurry session with the API key from preferences and stop ends it. logEvent and
 * setScreenName send data in between, and logError defers reporting to FlurryErrorTask on the main
 * thread. flush, setUserId and setUserProperty do nothing.
 */
package com.evrinex.a360.controller.analytics.flurry;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.AnalyticsListener;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryTracker implements AnalyticsListener {
    static final String TAG = FlurryTracker.class.getName();

    /**
     * Cleared by start when no API key is configured; nothing sets it back, so this tracker
     * instance stays off for all later calls.
     */
    private boolean enabled = true;

    final boolean isEnabled(final Context aContext) {
        final A360Application application = (A360Application) aContext.getApplicationContext();
        return application.isAnalyticsEnabled() && enabled;
    }

    @Override
    public final void start(final Context aContext) {
        if (!isEnabled(aContext)) {
            return;
        }
        final A360Application application = (A360Application) aContext.getApplicationContext();

        String flurryApiKey = application.preferences.getString(R.string.flurry_api_key, null);
        // A null or empty key disables this tracker instead of starting a session.
        if (TextUtils.isEmpty(flurryApiKey)) {
            enabled = false;
            return;
        }

        try {
            try {
                // Preload the AsyncTask class
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            FlurryAgent.setLogLevel(android.util.Log.VERBOSE);
            FlurryAgent.setLogEvents(true);
            // Flurry is told not to capture uncaught exceptions, so errors reach it through
            // logError.
            FlurryAgent.setCaptureUncaughtExceptions(false);
            FlurryAgent.onStartSession(aContext, flurryApiKey);        	
        } catch (Exception e) {
        }
    }

    @Override
    public final void flush(final Context aContext) {
    }

    @Override
    public final void setScreenName(final Context aContext, final String aScreenName) {
        if (!isEnabled(aContext)) {
            return;
        }
        final A360Application application = (A360Application) aContext.getApplicationContext();
        // The screen name is sent as the Flurry user id, and only when the flurry_identity_enabled
        // preference is true.
        final boolean isIdent = application.preferences.getBoolean(R.string.flurry_identity_enabled, false) && enabled;

        if (isIdent) {
            try {
                FlurryAgent.setUserId(aScreenName);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void stop(final Context aContext) {
        if (!isEnabled(aContext)) {
            return;
        }
        try {
            FlurryAgent.onEndSession(aContext);
        } catch (Exception e) {
        }
    }

    @Override
    public final void setUserId(final Context aContext, final String aUserId) {
    }

    @Override
    public final void logEvent(final Context aContext, final int anEventId, final String anEventName, final Map<String, String> aParams) {
        boolean logging = isEnabled(aContext);
        try {
            if (logging) {
                if (aParams != null) {
                    // The final false marks the event as not timed.
                    FlurryAgent.logEvent(anEventName, aParams, false);
                } else {
                    FlurryAgent.logEvent(anEventName, false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void setUserProperty(final Context aContext, final String aPropertyName, final Object aConstantValue) {

    }

    @Override
    public final void logError(final Context aContext, final String anErrorId, final String message, final Throwable aThrowable, final android.support.v4.util.ArrayMap<String, String> aParams) {
        // The enabled check and the Flurry call happen later on the main thread through
        // FlurryErrorTask; aParams is not passed on.
        final Handler h = new Handler(aContext.getMainLooper());
        final Runnable r = new FlurryErrorTask(this, aContext, aThrowable, anErrorId, message);
        h.post(r);
    }
}
