/*
 * Counts files marked ready for offline use and how many of them were opened in the last 30 days,
 * then reports both numbers as analytics user properties. startAnalytics sends the service action.
 * doWork queries the file content provider, builds FileEntity objects from the cursor and sets the
 * two properties.
 */
package com.evrinex.a360.controller.analytics;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.ArrayList;
import java.util.Calendar;

public class AnalyticsService extends BaseService {
    private static boolean logDebug = false;

    public AnalyticsService() {
        super("AnalyticsService");
    }

    public static void startAnalytics(final Context context) {
        final String action = BaseService.getAction(context, R.string.Action_AnalyticsService, AnalyticsService.class);
        final Intent intent = new Intent(action);
        start(context, intent);
    }

    @Override
    protected ServiceResult doWork(String action, Bundle extras) {
        if (actionEqual(R.string.Action_AnalyticsService, action)) {
            // Only rows with IS_READY_FOR_OFFLINE equal to 1 are read, and only that column and
            // LAST_ACCESSED are projected.
            final String selection = "IS_READY_FOR_OFFLINE=?";
            final String[] selectionArgs = {"1"};
            final Cursor cursor = this.getContentResolver().query(FileEntity.CONTENT_URI, new String[]{"IS_READY_FOR_OFFLINE", "LAST_ACCESSED"}, selection, selectionArgs, null);
            int downloadedCount = 0;
            int openedCount = 0;
            // A null or empty cursor skips counting, so both properties are then reported as 0.
            if (cursor != null && cursor.moveToFirst()) {
                final ArrayList<FileEntity> entityList = BaseApiEntitiesList.fillFromCursor(FileEntity.class, cursor);
                if (entityList != null && entityList.size() > 0) {
                    downloadedCount = entityList.size();
                    final long now = Calendar.getInstance().getTimeInMillis();
                    for (final FileEntity file : entityList) {
                        if (logDebug) {
                            new StringBuilder("Current date in millis: ").append(now).append(" . File last access in millis: ").append(file.lastAccessed).append("  30 days in millis: 2592000000");
                        }
                        // 2592000000 ms is 30 × 24 × 3600 × 1000. A file last opened 10 days ago
                        // (864000000 ms) counts; one opened exactly 30 days ago does not, because
                        // the comparison is strict.
                        if ((now - file.lastAccessed) < 2592000000L) {
                            if (logDebug) {
                                new StringBuilder("Add file to list of files that were opened in the last 30 days. delta: ").append(now - file.lastAccessed);
                            }
                            openedCount++;
                        }
                    }
                }
            }
            // The cursor is closed on every path before the properties are set.
            if (cursor != null) {
                cursor.close();
            }
            Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_offline_count), downloadedCount);
            Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_offline_opened_count), openedCount);
        }
        // Returns success for any action, including unrecognised ones.
        return ServiceResult.success();
    }
}
