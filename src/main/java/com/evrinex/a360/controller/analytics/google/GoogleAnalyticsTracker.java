package com.evrinex.a360.controller.analytics.google;

import android.content.Context;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.AnalyticsListener;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * Sends to Google Analytics only when the application reports it enabled and a tracking id is set.
 * The other listener callbacks do nothing here.
 */
public final class GoogleAnalyticsTracker implements AnalyticsListener {
    /**
     * Set only after a hit is actually sent, so a start made while analytics is off or without a
     * tracking id is retried on the next start.
     */
    private boolean sent = false;

    @Override
    public final void start(Context paramContext) {
        if (((!sent) && (((A360Application)paramContext.getApplicationContext()).isAnalyticsEnabled()))) {
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(paramContext);
            final String s = ((A360Application)paramContext.getApplicationContext()).getGoogleAnalyticsTrackingId();
            if (!TextUtils.isEmpty(s)) {
                analytics.newTracker(s).send(new HitBuilders.AppViewBuilder().build());
                sent = true;
            }
        }
    }

    @Override
    public final void flush(final Context context) {
    }

    @Override
    public final void stop(final Context context) {
    }

    @Override
    public final void setUserId(final Context context, final String s) {
    }

    /**
     * Sends a user/identify event on every call, with no once-only guard. The user id is attached
     * only when the identity preference is on, and that preference defaults to off.
     */
    @Override
    public final void setScreenName(final Context context, final String s) {
        if (((A360Application)context.getApplicationContext()).isAnalyticsEnabled()) {
            final GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
            Tracker tracker;
            final String j = ((A360Application)context.getApplicationContext()).getGoogleAnalyticsTrackingId();
            if (!TextUtils.isEmpty(j)) {
                tracker = instance.newTracker(j);
                if (((A360Application)context.getApplicationContext()).preferences.getBoolean(R.string.google_analytics_identity_enabled, false)) {
                    tracker.set("&uid", s);
                }
                final HitBuilders.EventBuilder j2 = new HitBuilders.EventBuilder();
                j2.set("&ec", "user");
                j2.set("&ea", "identify");
                tracker.send(j2.build());
            }
        }
    }

    @Override
    public final void setUserProperty(final Context context, final String s, final Object o) {
    }

    @Override
    public final void logEvent(final Context context, final int n, final String s, final Map<String, String> map) {
    }

    @Override
    public final void logError(final Context context, final String s, final String s2, final Throwable t, final android.support.v4.util.ArrayMap<String, String> parameters) {
    }
}
