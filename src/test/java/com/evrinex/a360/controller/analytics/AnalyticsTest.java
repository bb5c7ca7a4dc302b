/*
 * Launches the app for a user who opted into usage reports and checks what analytics receives. It
 * expects Flurry session-start and first-launch events, a screen name equal to the analytics id in
 * UserSession, and the consent prompt's message. After a second launch it checks the offline and
 * opened-offline counts. All setup happens before launch: the preference, the applied config JSON,
 * the launch counter, and a PropertyRecorder that captures what reaches Analytics listeners.
 */
package com.evrinex.a360.controller.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsListener;
import com.evrinex.host.AppStart;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.flurry.android.FlurryAgent;

import com.evrinex.a360.launch.LaunchTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends LaunchTestBase {

    @Test
    public void optedInUserFeedsTheTrackersAndIsAskedAfterTheSetNumberOfLaunches() {
        // the user opted in; an earlier start's remote configuration named the trackers' keys;
        // the app was loaded one time less than the prompt waits for
        PreferenceUtil prefs = ((A360Application) app).getPreferences();
        prefs.commitBoolean(R.string.pref_usage_report, true);
        ConfigService.applyConfigJson(app, "{\"flurry_api_key\":\"flurry-key\"}");
        // With a threshold of, say, 5, the counter is stored as 4, so this single launch is the
        // one that reaches it.
        prefs.commitInt(R.string.analytics_loading_counter, app.getResources().getInteger(R.integer.number_of_app_loadings_before_showing_analytics_msg) - 1);
        final Map<String, Object> properties = new HashMap<>();
        Analytics.addListener(new PropertyRecorder(properties));
        // events is a static list on FlurryAgent, so it is cleared first and the checks see only
        // this run's events.
        FlurryAgent.events.clear();

        host.start(AppStart.launchIntent(app));
        AppStart.signIn(host, "tracked.user@example.com", "secret123");
        // Advances the main looper by 500 ms, so posts delayed up to that long run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        List<String> flurryEvents = new ArrayList<>();
        for (FlurryAgent.Event event : FlurryAgent.events) {
            // Only names are collected. The checks use contains, so order and extra events do not
            // matter, and the list doubles as the failure message.
            flurryEvents.add(event.name);
        }
        assertTrue(flurryEvents.toString(), flurryEvents.contains(app.getString(R.string.analytics_event_name_session_start)));
        assertTrue(flurryEvents.toString(), flurryEvents.contains(app.getString(R.string.analytics_event_name_first_launch)));

        // the trackers know the user by the analytics id the server gave
        String analyticsId = UserSession.getInstance().getAnalyticsId();
        assertNotNull(analyticsId);
        assertEquals(analyticsId, properties.get("screen name"));

        // the consent prompt
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected text is built with formatWithAppName from the same resource, so it follows
        // the app name.
        assertEquals(StringResources.formatWithAppName(app.getResources(), R.string.analytics_alert_message), message.getText().toString());

        // the user keeps a file offline, opens it, and starts the app again: the launch reports it
        ContentValues offline = new ContentValues();
        offline.put(FileEntity.COLUMNS.ID, "offline-file");
        offline.put(FileEntity.COLUMNS.IS_READY_FOR_OFFLINE, true);
        offline.put(FileEntity.COLUMNS.LAST_ACCESSED, System.currentTimeMillis());
        // One row with the offline flag and a last access of now is expected to give 1 for both
        // counts.
        app.getContentResolver().insert(FileEntity.CONTENT_URI, offline);
        host.start(AppStart.launchIntent(app));
        // properties.get returns an Object, so assertEquals compares it with Integer 1 by equals,
        // and a Long 1 would fail. The second launch overwrites the earlier values in the map.
        assertEquals(1, properties.get(app.getString(R.string.analytics_key_user_property_offline_count)));
        assertEquals(1, properties.get(app.getString(R.string.analytics_key_user_property_offline_opened_count)));
    }

    /** Keeps the user properties and the screen name (the user's analytics id) the app hands the trackers. */
    private static final class PropertyRecorder implements AnalyticsListener {
        private final Map<String, Object> properties;

        PropertyRecorder(Map<String, Object> properties) {
            this.properties = properties;
        }

        /**
         * Only setUserProperty and setScreenName record, into the shared map; a repeated name
         * keeps its latest value.
         */
        @Override public void setUserProperty(Context context, String name, Object value) { properties.put(name, value); }
        @Override public void start(Context context) { }
        @Override public void logEvent(Context context, int mode, String event, Map<String, String> params) { }
        @Override public void setScreenName(Context context, String screenName) { properties.put("screen name", screenName); }
        @Override public void logError(Context context, String description, String errorId, Throwable error, ArrayMap<String, String> details) { }
        @Override public void stop(Context context) { }
        @Override public void setUserId(Context context, String userId) { }
        @Override public void flush(Context context) { }
    }
}
