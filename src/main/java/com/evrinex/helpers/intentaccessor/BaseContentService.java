/*
 * Turns one fetch request into a single page load from a subclass's data source. fetchContent
 * calls prepareFetch, reads the fetch state and start time from the bundle, then calls fetchPage
 * with a first-page flag. On success it asks loadLastUpdateTime for a timestamp and passes it to
 * saveLastUpdateTime, but only for first-page loads. The result bundle carries whether another
 * page exists. RefreshableService.doWork decides whether fetchContent runs at all.
 */
package com.evrinex.helpers.intentaccessor;

import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;

public abstract class BaseContentService extends RefreshableService {

    public static boolean verboseLogging = false;

    /**
     * Start time of the current fetch. It is overwritten from the bundle only when the bundle
     * carries a fetch state; otherwise it keeps the value from an earlier call on this instance.
     */
    protected long fetchStartTime = 0;

    /**
     * Bundle keys read by fetchContent: the state is passed as a Serializable FetchState and the
     * start time as a long.
     */
    private static final String INTENT_FETCH_STATE = "com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE";
    private static final String INTENT_FETCH_START_TIME = "com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME";

    /**
     * Result-bundle key for the boolean from isNextPageExist; it is set only for successful
     * responses.
     */
    private static final String RESULT_MORE_DATA = "com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA";

    public BaseContentService(String tag) {
        super(tag);
    }

    /**
     * Override this method to load the last update time from your data source
     *
     * @return the last update time, return -1 if the last update time was not found
     */
    protected abstract long loadLastUpdateTime(String action, AbstractPaginatedResponse response);

    /**
     * Override this method to fetch a page from your data source.
     *
     * @param moreRecent true when the first page is requested (full refresh or a newly created fetch)
     * @param bundle     the extras of the request
     * @return an {@link AbstractPaginatedResponse} object
     */
    protected abstract AbstractPaginatedResponse fetchPage(String action, boolean moreRecent, Bundle bundle);

    /**
     * Fetch a single page and report in the result whether more data is available.
     */
    @Override
    protected ServiceResult fetchContent(String action, Bundle bundle) {

        // Runs before the state is read, so a subclass may still change the bundle's extras here.
        prepareFetch(action, bundle);

        // Default to CREATED, which is handled like a full refresh
        FetchState state = FetchState.CREATED;

        // A missing key leaves CREATED in place. A present key with a null value makes state null,
        // which matches neither first-page case below.
        if (bundle.containsKey(INTENT_FETCH_STATE)) {
            state = (FetchState) bundle.getSerializable(INTENT_FETCH_STATE);
        }

        if (bundle.containsKey(INTENT_FETCH_STATE)) {
            fetchStartTime = bundle.getLong(INTENT_FETCH_START_TIME);
        }

        // Which "page" to load next.
        boolean first = false;

        // A full refresh or a newly created fetch starts at the first page
        if (FetchState.FULL_REFRESH.equals(state) || FetchState.CREATED.equals(state)) {
            // Example: FULL_REFRESH or CREATED gives first = true. NEXT_PAGE and UPDATE_PAGE leave
            // it false, so fetchPage is asked for a later page.
            first = true;
        }

        if (verboseLogging) {
            String msg = "State : " + state + ", First page? " + first;
        }

        // Fetch the page

        ServiceResult result;

        final AbstractPaginatedResponse response = fetchPage(action, first, bundle);

        // A null response, or one whose isSuccess is false, skips the timestamp and the more-data
        // flag. The ServiceResult still wraps the response, even a null one.
        if (response != null && response.isSuccess()) {

            // A subclass returns -1 when it finds no stored time, and that is replaced by the
            // current clock time.
            long lastUpdateTime = loadLastUpdateTime(action, response);
            // if the last update time was not found, set it to now
            if (lastUpdateTime == -1) {
                lastUpdateTime = System.currentTimeMillis();
            }

            // find out if there is more data or not
            boolean moreData = response.isNextPageExist();

            // update the last fetch time
            if (state == FetchState.FULL_REFRESH || state == FetchState.CREATED) {
                // Only first-page loads store the timestamp, so paging forward never moves the
                // saved last update time.
                saveLastUpdateTime(action, lastUpdateTime);
            } else {
                state = FetchState.NEXT_PAGE;
            }

            result = new ServiceResult(response);
            result.getBundle().putBoolean(RESULT_MORE_DATA, moreData);
        } else {
            result = new ServiceResult(response);
        }
        return result;

    }

    /**
     * Override this method to save the last update time into your data source
     */
    protected abstract void saveLastUpdateTime(String action, long lastUpdateTime);

    /**
     * Called by {@link
     * BaseContentService#fetchContent(String, Bundle)}. This can be used to prepare the
     * request and do any other preparatory work.
     */
    protected abstract void prepareFetch(String action, Bundle bundle);
}
