/*
 * Fetches remote configuration JSON over HTTP from a background service and writes its key/value
 * pairs into the application's shared preferences. A fetch intent from createFetchIntent or
 * startFetch reaches doWork. Unless the fetch is forced, doWork skips the request while the last
 * sync is recent. Otherwise it downloads an environment config and then a version config through
 * fetchConfig, merges them and hands the map to applyConfig. On success it records the sync time
 * and pushes any stored base URL into the SDK session, which onCreate must have fetched before
 * doWork runs.
 */
package com.evrinex.a360.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.util.ChunkedLogger;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.network.ConfigNetworkClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

public class ConfigService extends BaseService {
    private static String TAG = "ConfigService";

    /**
     * Gates dumping each downloaded config body through ChunkedLogger in fetchConfig; with false,
     * bodies are not logged.
     */
    private static boolean logRemoteConfig;
    /**
     * Fallback sync interval in milliseconds, used when no remote_config_sync_delta preference
     * exists: 43200000 ms is 12 hours.
     */
    private static String defaultSyncDelay;

    /**
     * Session singleton taken in onCreate; doWork reads its preferences and writes its delegate's
     * API host.
     */
    private UserSession sdk;

    static {
        ConfigService.logRemoteConfig = false;
        ConfigService.defaultSyncDelay = "43200000";
    }

    public ConfigService() {
        super("ConfigService");
    }

    /**
     * Builds the getConfig intent and stores force as INTENT_FORCE_FETCH. doWork reads that extra
     * with getBoolean, so a missing extra counts as not forced.
     */
    public static Intent createFetchIntent(final Context context, final boolean force) {
        final String action = BaseService.getAction(context, R.string.Action_ConfigService_getConfig, ConfigService.class);
        final Intent intent = new Intent(action);
        intent.putExtra("INTENT_FORCE_FETCH", force);
        return intent;
    }

    @Override
    protected ServiceResult doWork(final String action, final Bundle data) {
        ServiceResult result = null;
        ServiceResult persistentResult;
        if (this.actionEqual(R.string.Action_ConfigService_getConfig, action)) {
            try {
                if (!data.getBoolean("INTENT_FORCE_FETCH")) {
                    final A360Application app = (A360Application)this.getApplication();
                    final long lastConfigSyncTime = app.getPreferences().getLong(R.string.remote_config_last_sync_time, 0L);
                    final String configSyncDelta = app.getPreferences().getString(R.string.remote_config_sync_delta, ConfigService.defaultSyncDelay);
                    final long syncDelta = Long.valueOf(configSyncDelta);
                    final long currentTime = System.currentTimeMillis();
                    // A current time earlier than the stored sync time means the clock moved back,
                    // and that also forces a fetch. Example with the 12-hour default: last sync at
                    // 1,000,000 ms and now at 44,200,001 ms gives a gap of 43,200,001, which
                    // exceeds 43,200,000, so it fetches. One millisecond less returns success
                    // without fetching.
                    boolean shouldFetch = currentTime < lastConfigSyncTime;
                    if (shouldFetch || currentTime - lastConfigSyncTime > syncDelta) {
                        shouldFetch = true;
                    }
                    else {
                        shouldFetch = false;
                    }
                    if (!shouldFetch) {
                        return ServiceResult.success();
                    }
                }
                final A360Application app = (A360Application)this.getApplication();

                persistentResult = this.fetchConfig(app.getString(R.string.env_configuration_url));
                // The environment file must return a body. fetchConfig answers a 404 with a
                // success that carries no RESULT_CONFIG_JSON, and that case lands in the
                // environment-failure branch below.
                if (persistentResult.isSuccess() && persistentResult.getBundle().containsKey("RESULT_CONFIG_JSON")) {
                    final String jsonString = persistentResult.getBundle().getString("RESULT_CONFIG_JSON");
                    final Map map = new ObjectMapper().readValue(jsonString, Map.class);
                    // The version config is optional: a 404 still yields success without a body,
                    // so versionJsonString stays null and only the environment values are applied.
                    persistentResult = this.fetchConfig(app.getString(R.string.version_configuration_url, "3.4.2"));
                    String versionJsonString = null;
                    if (persistentResult.isSuccess() && persistentResult.getBundle().containsKey("RESULT_CONFIG_JSON")) {
                        versionJsonString = persistentResult.getBundle().getString("RESULT_CONFIG_JSON");
                    }
                    if (persistentResult.isSuccess()) {
                        if (versionJsonString != null && !TextUtils.isEmpty(versionJsonString.trim())) {
                            // putAll lets version values replace environment values that share a
                            // key.
                            map.putAll(new ObjectMapper().readValue(versionJsonString, Map.class));
                        }
                        // Passes the application context because applyConfig casts it to
                        // A360Application.
                        applyConfig(this.getApplicationContext(), map);
                        // The merged config may carry base_url; when it is set, it becomes the
                        // session's API host. The static network client URL is updated only if an
                        // account controller exists.
                        final String baseUrl = sdk.preferences.getString(R.string.base_url, null);
                        if (!TextUtils.isEmpty(baseUrl)) {
                            this.sdk.delegate.apiHostUrl = baseUrl;
                            if (this.sdk.accountController != null) {
                                A360NetworkClient.baseUrl = baseUrl;
                            }
                        }
                        // The sync time is stored only after a successful apply, so a failed
                        // attempt does not restart the interval.
                        app.getPreferences().commitLong(R.string.remote_config_last_sync_time, System.currentTimeMillis());
                        app.cachedConfig = null;
                        persistentResult = ServiceResult.success();
                    }
                    else {
                        persistentResult = new ServiceResult(99999, "Failed getting version config file");
                    }
                }
                else {
                    persistentResult = new ServiceResult(99999, "Failed getting environment config file");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                persistentResult = ServiceResult.failure();
            }
            result = persistentResult;
        }
        else {
            // Any action other than getConfig fails.
            result = ServiceResult.failure();
        }
        return result;
    }

    /**
     * Issues a GET for one config URL and maps the response into a ServiceResult. A 2xx body goes
     * into the bundle under RESULT_CONFIG_JSON. A 404 becomes a plain success with no body, and
     * other status codes keep their code and message. Any exception becomes code 99999 naming the
     * URL.
     */
    private ServiceResult fetchConfig(final String configUrl) {
        ServiceResult result = null;
        try {
            final ConfigNetworkClient client = new ConfigNetworkClient(this);
            final Uri uri = Uri.parse(configUrl);
            final Response response = HttpRequests.executeGet(client.context, null, uri, null);
            ServiceResult result2;
            if (response.isSuccessful()) {
                final String jsonString = response.body().string();
                if (ConfigService.logRemoteConfig && !TextUtils.isEmpty(jsonString)) {
                    ChunkedLogger.logLong(ConfigService.TAG, "Remote config:: " + configUrl + " :: " + jsonString);
                }
                final Bundle data = new Bundle();
                data.putString("RESULT_CONFIG_JSON", jsonString);
                result2 = new ServiceResult(data);
            }
            else {
                if (response.code() == 404) {
                    result2 = ServiceResult.success();
                }
                else {
                    result2 = new ServiceResult(response.code(), response.message());
                }
            }
            result = result2;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = new ServiceResult(99999, "Failed getting config : " + configUrl);
        }
        return result;
    }

    /**
     * Starts an unforced fetch, so it returns success without fetching while the sync interval has
     * not passed.
     */
    public static void startFetch(final Context context) {
        start(context, createFetchIntent(context, false));
    }

    /**
     * Applies a config JSON string directly; parse errors are printed and nothing is written. The
     * context must be the A360Application instance because applyConfig casts it.
     */
    public static void applyConfigJson(final Context context, final String json) {
        try {
            final Map values = new ObjectMapper().readValue(json, Map.class);
            applyConfig(context, values);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every value through PreferenceUtil.putAll into one editor and commits synchronously,
     * so all keys are stored before doWork reads base_url.
     */
    private static void applyConfig(final Context context, final Map<String, Object> values) {
        final PreferenceUtil pf = ((A360Application)context).getPreferences();
        final SharedPreferences.Editor editor = pf.preferences.edit();
        pf.putAll(values, editor);
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.sdk = UserSession.getInstance();
    }
}
