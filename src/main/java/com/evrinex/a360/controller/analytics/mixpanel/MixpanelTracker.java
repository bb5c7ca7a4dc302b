/*
 * Forwards analytics calls to Mixpanel through one lazily created MixpanelAPI instance. Every call
 * is gated by isTrackingEnabled, which reads two application preferences. start creates the
 * instance once a token is stored and registers super properties, including a first-session flag
 * kept in the user session preferences. setScreenName identifies the user, optionally enables push
 * handling with the sender id captured in start, and stamps a timestamp people property. flush
 * sends queued data, resets the instance and rebuilds it through start. logEvent sends only events
 * whose mode is TrackingMode.MODE_ONE.
 */
package com.evrinex.a360.controller.analytics.mixpanel;

import android.content.Context;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsListener;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.sdk.UserSession;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracker implements AnalyticsListener
{
    private static final String TAG = MixpanelTracker.class.getName();
    /**
     * Stays null until start finds a non-empty token, and flush sets it back to null; most methods
     * do nothing while it is null.
     */
    private MixpanelAPI mixpanelApi = null;
    /**
     * Super properties are registered on the first start that finds a token, and again after a
     * flush has reset them.
     */
    private boolean superPropertiesPending = true;
    /**
     * Read on every start that gets past the guard, even when no token is found, and used by
     * setScreenName only when it is non-empty.
     */
    private String senderId;

    /**
     * Every people-property write funnels through here, so writes are dropped silently while there
     * is no instance or tracking is off.
     */
    private void setPeopleProperties(
            final Context context,
            final JSONObject jsonProperties) {
        if ( mixpanelApi != null && isTrackingEnabled(context)) {
            mixpanelApi.getPeople().set(jsonProperties);
        }
    }

    /**
     * Usage reporting defaults to false and the Mixpanel flag defaults to true. For example, an
     * unset usage preference with an unset Mixpanel flag gives false && true, which is false, so
     * nothing is tracked until usage reporting is turned on.
     */
    private static boolean isTrackingEnabled(final Context context) {
        A360Application application = (A360Application) context.getApplicationContext();
        boolean result = application.preferences.getBoolean(R.string.pref_usage_report, false);
        result = result && application.preferences.getBoolean(R.string.mixpanel_enabled, true);
        return result;
    }

    @Override
    public final void start(Context context) {
        // The null check makes repeated start calls cheap no-ops once an instance exists; only
        // flush clears it so start can rebuild.
        if ( this.mixpanelApi == null && isTrackingEnabled(context) ) {
            A360Application application = (A360Application) context.getApplicationContext();
            String token = application.preferences.getString(R.string.mixpanel_token, null);
            this.senderId = application.getConfiguration().getString(R.string.google_gcm_sender_id, null);
            if (!TextUtils.isEmpty(token)) {
                this.mixpanelApi = MixpanelAPI.getInstance(context,token);
                if (this.superPropertiesPending) {
                    String appName = ((A360Application) context.getApplicationContext())
                            .getString(R.string.analytics_value_super_property_autodesk_app);
                    if (appName != null) {
                        try {
                            JSONObject superProperties = new JSONObject();
                            superProperties.put(context.getString(R.string.analytics_key_super_property_autodesk_app), appName);
                            superProperties.put(context.getString(R.string.analytics_key_super_property_platform), context.getString(R.string.analytics_value_super_property_platform));
                            superProperties.put(context.getString(R.string.analytics_key_super_property_full_version_code), 30420000);
                            // The language name is always rendered in English; for example, a
                            // German default locale yields "German", not "Deutsch".
                            superProperties.put(context.getString(R.string.analytics_key_super_property_language), Locale.getDefault().getDisplayLanguage(Locale.US));
                            this.mixpanelApi.registerSuperProperties(superProperties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs as a separate try block, so a failure in the first block does
                        // not stop the first-session property from being registered.
                        try {
                            PreferenceUtil preferenceUtil = UserSession.getInstance().preferences;
                            // The flag defaults to true, so the very first registration reports
                            // yes. It is then committed as false, so registrations after a flush
                            // or a restart report no.
                            boolean isFirstSession = preferenceUtil.getBoolean(R.string.pref_is_first_session, true);
                            JSONObject firstSessionProperty = new JSONObject();
                            firstSessionProperty.put(context.getString(R.string.analytics_key_super_property_first_session), context.getString(isFirstSession ? R.string.analytics_value_yes : R.string.analytics_value_no));
                            this.mixpanelApi.registerSuperProperties(firstSessionProperty);
                            preferenceUtil.commitBoolean(R.string.pref_is_first_session, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared even when the app name is null or a put failed, so registration is
                    // not retried before the next reset.
                    this.superPropertiesPending = false;
                }
            }
        }
    }

    /**
     * Skipped until a people distinct id exists. The flush comes before reset so queued data is
     * sent before the instance state is reset; start then registers the super properties again.
     */
    @Override
    public final void flush(Context context) {
        // The distinct-id check keeps an instance that has no people identity from being reset, so
        // anonymous queued data is not flushed and discarded here.
        if ( ( this.mixpanelApi != null && isTrackingEnabled(context)) &&
                mixpanelApi.getPeople().getDistinctId() != null) {
            this.mixpanelApi.flush();
            this.mixpanelApi.reset();
            this.mixpanelApi = null;
            this.superPropertiesPending = true;
            // Because tracking was just confirmed enabled, start re-reads the token and normally
            // creates a fresh instance straight away. The fresh instance then registers super
            // properties again, with the first-session value now no.
            start(context);
        }
    }

    @Override
    public final void stop(Context context) {
        // Unlike flush, this only sends queued data and keeps the instance and its state.
        if ( this.mixpanelApi != null && isTrackingEnabled(context)) {
            this.mixpanelApi.flush();
        }
    }

    @Override
    public final void setUserId(Context context, String userId) {
        if ( this.mixpanelApi != null && isTrackingEnabled(context)) {
            // The userId string is used as a people property name, and that property's count is
            // increased by 1.
            mixpanelApi.getPeople().increment(userId, (double)1);
        }
    }

    @Override
    public final void setScreenName(Context context, String analyticsId) {
        // The identity preference below defaults to true, unlike the Google Analytics one, which
        // defaults to false.
        if ( this.mixpanelApi != null && this.mixpanelApi.getPeople() != null && isTrackingEnabled(context)) {
            if ( ( (A360Application)context.getApplicationContext() )
                    .preferences.getBoolean(R.string.mixpanel_identity_enabled, true)) {
                // The identity property is set even when analyticsId is empty; the identify calls
                // below need a non-empty id.
                Analytics.setUserProperty(context, context.getString(R.string.analytics_key_user_property_identity), analyticsId);
                if (!TextUtils.isEmpty(analyticsId)) {
                    // Both the event stream and the people profile are identified, so later events
                    // and people updates attach to the same user.
                    this.mixpanelApi.identify(analyticsId);
                    this.mixpanelApi.getPeople().identify(analyticsId);
                    if (!TextUtils.isEmpty(this.senderId)) {
                        this.mixpanelApi.getPeople().initPushHandling(this.senderId);
                    }
                    // The current time is stored in Date.toString form as a single people
                    // property.
                    Map timestampProperty = new android.support.v4.util.ArrayMap();
                    Date todayDate = new Date();
                    timestampProperty.put(context.getResources().getString(R.string.analytics_key_user_property_timpestamp),
                            todayDate.toString());
                    setPeopleProperties(context, new JSONObject(timestampProperty));
                }
            }
        }
    }

    @Override
    public final void setUserProperty(Context context, String propertyName, Object value) {
        // An empty name or a null value is dropped before any JSON is built; the api and tracking
        // checks happen later in setPeopleProperties.
        if (!TextUtils.isEmpty(propertyName) && (value != null)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(propertyName, value);
                setPeopleProperties(context, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void logEvent(Context context, int mode, String event, Map<String, String> params) {
        if (( this.mixpanelApi != null && isTrackingEnabled(context)) ) {
            // Events in any other mode are ignored by this listener.
            if (mode == TrackingMode.MODE_ONE) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Null params produce an event with an empty properties object rather than
                    // skipping the event.
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        }
                    }
                    this.mixpanelApi.track(event, jsonObject);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void logError(Context context, String description, String errorId, Throwable error, android.support.v4.util.ArrayMap<String, String> details) {
    }
}
