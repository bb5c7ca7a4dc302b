/*
 * Decides, per action, whether to fetch content, and offers a staleness check. doWork calls
 * fetchContent directly unless the request carries the extra set by putRefreshRateExtra. In that
 * case shouldRefresh may skip the fetch, and onRefreshSkipped then receives the success result.
 * isRefreshNeededForKey queries the action's ContentSource for its largest last_update value and
 * compares that value's age with the source's refresh rate.
 */
package com.evrinex.helpers.intentaccessor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.util.AppUtils;

/**
 * A {@link BaseService} that can tell when its content was last updated by querying the latest
 * last_update value of its {@link ContentSource}.
 */
public abstract class RefreshableService extends BaseService {
    /**
     * Despite the name, this extra holds a boolean that only switches the shouldRefresh check on.
     */
    private static final String EXTRA_WANTED_REFRESH_RATE = "com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE";
    private static final String LATEST_TIMESTAMP_ALIAS = "LATEST_TIMESTAMP_ALIAS";

    boolean debugLogging = false;

    public RefreshableService(String tag) {
        super(tag);
    }

    /**
     * Sets the boolean read by doWork; true sends the request through shouldRefresh before any
     * fetch.
     */
    public static void putRefreshRateExtra(Intent intent, boolean refresh) {
        intent.putExtra(EXTRA_WANTED_REFRESH_RATE, refresh);
    }

    /**
     * If this action has any content sources related to it, return one.
     */
    protected abstract ContentSource getContentSource(String action);

    /**
     * do actual fetch of content
     *
     * @return the result of the fetch
     */
    protected abstract ServiceResult fetchContent(String action, Bundle bundle);

    /**
     * Called when {@link #shouldRefresh(String, Bundle)} returns false
     *
     * @param result the result that is created. For example, can be used to add a "skipped" bit to the result bundle
     */
    protected void onRefreshSkipped(ServiceResult result, String action, Bundle bundle) {

    }

    /**
     * Checks if the data of the given action needs to be refreshed.
     * <p/>
     * Returns true if no {@link ContentSource} is specified.
     */
    public final boolean isRefreshNeeded(String action, String columnName) {
        // A null key and value query every row of the content source.
        return isRefreshNeededForKey(action, columnName, null, null);
    }

    /**
     * Checks if the data of the given action needs to be refreshed, filtered by an id or key.
     * <p/>
     * Returns true if no {@link ContentSource} is specified.
     */
    public final boolean isRefreshNeededForKey(String action, String columnName, String key, String keyValue) {
        // Starts true, so an action without a ContentSource always needs a refresh.
        boolean isRefreshNeeded = true;
        final ContentSource contentSource = getContentSource(action);
        if (contentSource != null) {
            long latestTimeStamp = 0;
            final Uri uri = contentSource.uri;

            // get latest timestamp for the column and give it an alias so getColumnIndex call is easy
            String latestTimeStampStmt = "max(%1$s) AS %2$s";
            // Example: a null columnName gives max(last_update) AS LATEST_TIMESTAMP_ALIAS, while
            // columnName "items" gives max(items.last_update) AS LATEST_TIMESTAMP_ALIAS.
            final String[] projection = new String[]{
                    String.format(latestTimeStampStmt, columnName == null ? "last_update" : columnName + ".last_update", LATEST_TIMESTAMP_ALIAS)
            };

            Cursor cursor = null;
            try {


                // The filter applies only when key and keyValue are both non-null. The value is
                // bound as a selection argument, while key is inserted as a column name exactly as
                // given.
                if (key != null && keyValue != null) {
                    cursor = getContentResolver().query(uri, projection, key + " = ?", new String[]{keyValue}, null);
                } else {
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                }

                // If the query returns no row, latestTimeStamp stays 0. The delta then equals the
                // current time, which forces a refresh for any realistic rate.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                    latestTimeStamp = cursor.getLong(cursor.getColumnIndex(LATEST_TIMESTAMP_ALIAS));
                }
            } finally {
                // Closes the cursor on every path, including when the query throws.
                AppUtils.closeCursor(cursor);
            }

            // find the difference between last time and now.
            long now = System.currentTimeMillis();
            long delta = now - latestTimeStamp;
            // Example: with refreshRate 60000 and a last update 45000 ms ago, delta is 45000,
            // which is not above the rate, so the result is false. At 61000 ms it is true. A delta
            // exactly equal to the rate gives false.
            isRefreshNeeded = delta > contentSource.refreshRate;

            if (debugLogging) {
                String msg = "Delta :" + delta + " Refresh in : " + contentSource.refreshRate + " Needed : " + isRefreshNeeded;
            }
        }
        return isRefreshNeeded;
    }

    /**
     * Check if we should refresh. Subclasses can choose to either short circuit or continue.
     * <p/>
     * This method only gets called if the bundle has {@value EXTRA_WANTED_REFRESH_RATE} set to true.
     */
    protected boolean shouldRefresh(String action, Bundle bundle) {
        return true;
    }

    @Override
    public final ServiceResult doWork(String action, Bundle bundle) {
        ServiceResult result;
        // Only do fetch if necessary
        final boolean wantedRefresh = bundle.getBoolean(EXTRA_WANTED_REFRESH_RATE, false);

        // Without the extra, a fetch always happens whatever the staleness.
        if (wantedRefresh) {
            if (shouldRefresh(action, bundle)) {
                result = fetchContent(action, bundle);
            } else {
                // A skipped refresh counts as success, so BaseService broadcasts a success flag
                // for it.
                result = ServiceResult.success();
                onRefreshSkipped(result, action, bundle);
            }
        } else {
            result = fetchContent(action, bundle);
        }
        return result;
    }

}
