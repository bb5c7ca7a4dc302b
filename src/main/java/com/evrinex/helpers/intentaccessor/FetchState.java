/*
 * Tells BaseContentService which page to fetch: CREATED and FULL_REFRESH ask for the first page,
 * and the other states ask for a later one.
 */
package com.evrinex.helpers.intentaccessor;

public enum FetchState {
    /**
     * A newly created fetch; handled like a full refresh.
     */
    CREATED,
    /**
     * Fetch again starting from the first page.
     */
    FULL_REFRESH,
    /**
     * Fetch the following page.
     */
    NEXT_PAGE,
    /**
     * Update a page; not fetched as a first page.
     */
    UPDATE_PAGE,
}
