/*
 * Sets up what the whole process shares when it starts, then hands it out to the activities.
 * onCreate builds one PreferenceUtil over the default shared preferences and wires the UserSession
 * singleton to those preferences, to a SessionConfig and to this class as its listener. It also
 * sets the translation-check timing, the image loader and the analytics listeners. Activities then
 * read settings and remote configuration values by key from that one store, and get the shared
 * AccountSession and UploadCallbackInfo. onCreate must run before any getter, because preferences
 * stays null until then.
 */
package com.evrinex.a360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

import java.util.HashSet;
import java.util.Set;

import com.evrinex.a360.controller.analytics.flurry.FlurryTracker;
import com.evrinex.a360.controller.analytics.google.GoogleAnalyticsTracker;
import com.evrinex.a360.controller.analytics.mixpanel.MixpanelTracker;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewpager.IntroductionActivity;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.sdk.SessionConfig;
import com.evrinex.sdk.SessionListener;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.controller.session.AccountSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: one preference store (settings and the remote configuration that ConfigService
 * writes into it), the user session it sets up, the analytics trackers and the version checks.
 */
public class A360Application extends Application implements SessionListener {

    /**
     * The version code of this build; the expansion files (OBB) carry it in their names.
     */
    static final int VERSION_CODE = 30420000;

    /**
     * Settings and remote configuration, in the default shared preferences the settings screen
     * writes.
     */
    public PreferenceUtil preferences;

    /**
     * The configuration view of the preferences; ConfigService clears it after applying a new
     * config, and the next getConfiguration() builds it again.
     */
    public PreferenceUtil cachedConfig;

    /**
     * When true, the launcher unzips the expansion files even if they were unzipped before.
     */
    public boolean forceExpansionCheck = false;

    /**
     * Created with the application and never replaced, so every caller of getAccountSession gets
     * the same instance.
     */
    private final AccountSession accountSession = new AccountSession();
    /**
     * Filled in by onCreate and handed out by getUploadCallbackInfo; ViewerActivity passes it to
     * the translation report dialog.
     */
    private final UploadCallbackInfo uploadCallbackInfo = new UploadCallbackInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the same store the settings screen writes, so a preference changed there is read
        // here without a reload.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = new PreferenceUtil(getResources(), shared);

        // The session is a singleton: its context, preferences and listener are set here, before
        // anything can sign in, and this application then receives onLogoutStart and onLogoutEnd.
        UserSession session = UserSession.getInstance();
        session.context = this;
        session.preferences = preferences;
        session.listener = this;
        SessionConfig config = new SessionConfig();
        config.accountType = getPackageName();
        config.authenticatorActivity = IntroductionActivity.class;
        config.cacheToken = true;
        // the cloud service and how the network client signs its requests to it
        config.apiHostUrl = getString(R.string.api_host_url);
        config.apiConsumerKey = getString(R.string.api_consumer_key);
        config.apiConsumerSecret = getString(R.string.api_consumer_secret);
        config.enableAutoLogin = true;
        // The session receives the same version code that checkVersionSupported compares with the
        // server's minimum.
        config.appVersion = VERSION_CODE;
        // Only the language part of the default locale is sent: for a German locale in Germany
        // this is "de".
        config.acceptLanguage = Locale.getDefault().getLanguage();
        config.webViewerVersion = getString(R.string.web_viewer_version);
        session.delegate = config;
        session.accountController = new A360NetworkClient(this);

        // the translation checks after "notify me" and uploads: the translation and its metadata,
        // first after half a minute, each wait twice the last, given up once a wait passes six hours
        uploadCallbackInfo.shouldCheckTranslation = true;
        uploadCallbackInfo.checkMetaData = true;
        // With these values the waits are 30 s, 1 min, 2 min and so on, doubling up to 4 h 16 min
        // (15,360 s); the next one, 8 h 32 min, exceeds maxDelay of 21,600,000 ms.
        uploadCallbackInfo.minDelay = 30 * 1000;
        uploadCallbackInfo.factor = 2;
        uploadCallbackInfo.maxDelay = 6 * 60 * 60 * 1000;

        // avatars, thumbnails and images are loaded through Universal Image Loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // onCreate runs once per process, so each tracker is added exactly once.
        Analytics.addListener(new GoogleAnalyticsTracker());
        Analytics.addListener(new MixpanelTracker());
        Analytics.addListener(new FlurryTracker());
    }

    public final PreferenceUtil getPreferences() {
        return preferences;
    }

    /**
     * Created lazily over preferences.preferences, the same SharedPreferences object, so
     * configuration and settings are two wrappers over one storage. A null cachedConfig makes the
     * next call build a fresh wrapper.
     */
    public final PreferenceUtil getConfiguration() {
        if (cachedConfig == null) {
            cachedConfig = new PreferenceUtil(getResources(), preferences.preferences);
        }
        return cachedConfig;
    }

    /**
     * The server environments offered in the debug settings: the configured base url, if any.
     */
    public final AppConfig getAppConfig() {
        // With no base_url configured, or an empty one, the caller gets null and there is nothing
        // to offer.
        String baseUrl = preferences.getString(R.string.base_url, null);
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // The single url serves as both display name and value, because AppConfig holds two
        // parallel arrays that must be the same length.
        return new AppConfig(new CharSequence[]{baseUrl}, new CharSequence[]{baseUrl});
    }

    public final AccountSession getAccountSession() {
        return accountSession;
    }

    public final UploadCallbackInfo getUploadCallbackInfo() {
        return uploadCallbackInfo;
    }

    public final boolean isPhone() {
        // Resource booleans follow configuration qualifiers, so the answer comes from the device's
        // resource set; it is read on every call, not cached.
        return getResources().getBoolean(R.bool.is_phone);
    }

    public final boolean isPortraitOnly() {
        return getResources().getBoolean(R.bool.protrait_only);
    }

    /**
     * The storage view style the user picked last (HomeBus stores it); list by default.
     */
    public final boolean isGridViewMode() {
        return preferences.getBoolean(R.string.pref_storage_view_style_is_grid, false);
    }

    /**
     * Usage reporting is opt-in, in the settings screen.
     */
    public final boolean isAnalyticsEnabled() {
        return preferences.getBoolean(R.string.pref_usage_report, false);
    }

    /**
     * Remote configuration value; empty while the config does not name a tracker.
     */
    public final String getGoogleAnalyticsTrackingId() {
        return preferences.getString("google_analytics_tracking_id");
    }

    /**
     * Remote configuration value: the page where the user resets a forgotten password.
     */
    public final String getForgotPasswordUrl() {
        return preferences.getString("forgot_password_url");
    }

    public final boolean isWebGlViewerEnabled() {
        return preferences.getBoolean(R.string.enable_web_gl_viewer, false);
    }

    /**
     * Remote configuration value: 2D files open in a restricted viewer (no isolate, no comments).
     */
    public final boolean isRestricted2dMode() {
        // Reads the raw SharedPreferences by literal key, with false when the key is absent.
        return preferences.preferences.getBoolean("restricted_2d_mode", false);
    }

    /**
     * True once the Wip2 data migration finished (DataMigrationHelper stores it), or when the
     * debug settings turned the migration off.
     */
    public final boolean isWip2MigrationCompleted() {
        return preferences.getBoolean(R.string.pref_wip2_migration_service_completed, false)
                || preferences.getBoolean(R.string.pref_debug_disable_data_migration, false);
    }

    /**
     * Remote configuration value: the codes of the translation messages the viewer does not show
     * (comma-separated).
     */
    public final Set<String> getMessageSettings() {
        // Example: " A, B ,,C" splits into " A", " B ", "" and "C", which trim to "A", "B", "" and
        // "C". Duplicates collapse in the set, and an empty or absent value gives an empty set.
        final Set<String> codes = new HashSet<>();
        final String value = preferences.getString("hidden_model_message_codes");
        if (!TextUtils.isEmpty(value)) {
            for (String code : value.split(",")) {
                codes.add(code.trim());
            }
        }
        return codes;
    }

    public final int getMainVersion() {
        return VERSION_CODE;
    }

    public final int getPatchVersion() {
        return VERSION_CODE;
    }

    /**
     * The remote configuration may name the lowest version code the server still serves; an
     * older build tells the user so.
     */
    public final void checkVersionSupported(final MainPageActivity activity) {
        // Only a non-empty, all-digit value is compared; a value such as "-1" or "3.1" is ignored.
        // Example: a minimum of 30500000 is above 30420000, so the dialog shows.
        String minVersion = preferences.getString("min_supported_version_code");
        if (!TextUtils.isEmpty(minVersion) && TextUtils.isDigitsOnly(minVersion)
                && VERSION_CODE < Long.parseLong(minVersion)) {
            showWrongServerVersion(activity);
        }
    }

    /**
     * The server refused this version of the app: tells the user to update it.
     */
    public final void showWrongServerVersion(final Activity activity) {
        // A missing or finishing activity cannot host a dialog, so in that case the message is
        // dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled and OK only dismisses it: the user must acknowledge the
        // message, but the app keeps running.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.error_wrong_server_version)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onLogoutStart() {
        // Analytics are flushed when logout begins, which comes before onLogoutEnd.
        Analytics.flush(this);
    }

    @Override
    public void onLogoutEnd() {
        // nothing app-wide outlives the session
    }
}
