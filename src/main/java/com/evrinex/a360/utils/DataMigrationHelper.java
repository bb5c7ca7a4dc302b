/*
 * Starts the Wip2 data migration through DataMigrationService and keeps a persisted attempt
 * counter that caps how often it is tried. migrate sends the intent with the current count and
 * returns at once. The BundleHandler callbacks run later: online bundles raise the counter and,
 * once it passes the limit, delete file rows stored with the V2 response version. A completed
 * result sets the completed preference and is forwarded to the caller's callback, while a service
 * failure or a success without the completion flag reaches the caller as a failure.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.BundleHandler;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.content_provider.database.DbVersion;
import com.evrinex.sdk.controller.service.content.DataMigrationService;
import com.evrinex.sdk.model.entities.FileEntity;

public final class DataMigrationHelper {

    static String TAG = "DataMigrationHelper";

    /**
     * Compared with '>', so counts 0 to 3 still start a run and only a count of 4 or more blocks
     * it.
     */
    static int MAX_MIGRATION_ATTEMPTS = 3;

    public static boolean migrate(final Context context, final A360Application application,
            final ServiceCallback callback) {

        // Returned to tell the caller whether the intent was sent; it stays false both when
        // migration is already complete and when the attempt cap is exceeded.
        boolean isStarted = false;

        if (!application.isWip2MigrationCompleted()) {
            int count = application.getPreferences().getInt(R.string.pref_wip2_migration_attempts_count, 0);
            if (count > MAX_MIGRATION_ATTEMPTS) {
                Log.wtf(TAG, "migration attempts passed count limit : " + MAX_MIGRATION_ATTEMPTS);
            } else {
                // The count passed is the value read before this attempt; the increment happens
                // later in onBundle.
                IntentAccessor.send(context, DataMigrationService.createMigrateIntent(context,
                        DbVersion.Wip2, count, application.getAccountSession()), new BundleHandler() {
                    @Override
                    public final void onBundle(Bundle data) {
                        if (HttpRequests.isNetworkConnected(context)) {

                            // count this attempt only while online
                            if (HttpRequests.isNetworkConnected(application)) {
                                int attemptsCount = application.getPreferences()
                                        .getInt(R.string.pref_wip2_migration_attempts_count, 0) + 1;
                                application.getPreferences().putInt(R.string.pref_wip2_migration_attempts_count,
                                        attemptsCount);
                            }

                            int attempts = application.getPreferences()
                                    .getInt(R.string.pref_wip2_migration_attempts_count, 0);
                            if (attempts > MAX_MIGRATION_ATTEMPTS) {
                                final int deleted = context.getContentResolver().delete(
                                        FileEntity.contentUriWithoutHubFilter(),
                                        "response_version = ? ",
                                        new String[] { String.valueOf(DbVersion.V2.value) });

                                "getMigrateDataIntent postServiceFinished - attempts passed limit - deleted "
                                        .concat(String.valueOf(deleted)).concat(" files");
                            }
                        }
                    }

                    @Override
                    public final void onServiceFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onServiceFailure(errorCode, message);
                        }
                    }

                    @Override
                    public final void onServiceSuccess(Bundle data) {
                        // A null bundle reaches neither callback method; 999 with an empty message
                        // signals that the service finished without reporting completion.
                        if (data != null) {
                            if (data.getBoolean("DataMigrationService_RESULT_IS_MIGRATION_COMPLETED")) {
                                application.getPreferences().putBoolean(
                                        R.string.pref_wip2_migration_service_completed, true);

                                if (callback != null) {
                                    callback.onServiceSuccess(data);
                                }
                            } else if (callback != null) {
                                callback.onServiceFailure(999, "");
                            }
                        }
                    }
                });
                isStarted = true;
            }

        }

        return isStarted;
    }
}
