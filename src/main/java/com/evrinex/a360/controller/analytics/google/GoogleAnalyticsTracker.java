/*
 * Reports app usage to Google Analytics through the library's shared singleton, but only when the
 * application object says analytics is enabled and a tracking id is configured. start sends one
 * app-view hit and then sets the sent flag, so later calls on the same instance send nothing more.
 * setScreenName builds a tracker on every call and sends a user/identify event. It attaches the
 * given id as the user id only when the identity preference is on. All other listener methods have
 * empty bodies.
 */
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

public final class GoogleAnalyticsTracker implements AnalyticsListener {
    /**
     * Becomes true only after a hit has actually been sent, so start is not locked out by a
     * missing tracking id.
     */
    private boolean sent = false;

    @Override
    public final void start(Context context) {
        // Both checks cast the application context to A360Application, so the context must belong
        // to that application or the cast throws.
        if (((!sent) && (((A360Application)context.getApplicationContext()).isAnalyticsEnabled()))) {
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            final String trackingId = ((A360Application)context.getApplicationContext()).getGoogleAnalyticsTrackingId();
            // A null or empty id sends nothing and leaves sent false, so a later start call tries
            // again.
            if (!TextUtils.isEmpty(trackingId)) {
                analytics.newTracker(trackingId).send(new HitBuilders.AppViewBuilder().build());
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
    public final void setUserId(final Context context, final String userId) {
    }

    @Override
    public final void setScreenName(final Context context, final String analyticsId) {
        // This method never checks sent, so it works whether or not start has already run.
        if (((A360Application)context.getApplicationContext()).isAnalyticsEnabled()) {
            final GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
            Tracker tracker;
            final String trackingId = ((A360Application)context.getApplicationContext()).getGoogleAnalyticsTrackingId();
            if (!TextUtils.isEmpty(trackingId)) {
                tracker = instance.newTracker(trackingId);
                // The identity preference defaults to false, so the hit carries no user id unless
                // the preference was explicitly set.
                if (((A360Application)context.getApplicationContext()).preferences.getBoolean(R.string.google_analytics_identity_enabled, false)) {
                    // "&uid" is the Measurement Protocol user-id field; setting it on the tracker
                    // tags this hit and later hits from the same tracker.
                    tracker.set("&uid", analyticsId);
                }
                final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                // "&ec" and "&ea" are the Measurement Protocol event category and action fields,
                // here "user" and "identify".
                eventBuilder.set("&ec", "user");
                eventBuilder.set("&ea", "identify");
                tracker.send(eventBuilder.build());
            }
        }
    }

    @Override
    public final void setUserProperty(final Context context, final String propertyName, final Object value) {
    }

    @Override
    public final void logEvent(final Context context, final int mode, final String event, final Map<String, String> params) {
    }

    @Override
    public final void logError(final Context context, final String description, final String errorId, final Throwable error, final android.support.v4.util.ArrayMap<String, String> details) {
    }
}
