/*
 * Holds what RefreshableService needs to judge staleness for an action: the content Uri queried
 * for the latest last_update value, and the allowed age in milliseconds.
 */
package com.evrinex.helpers.intentaccessor;

import android.net.Uri;

/**
 * ContentSource is a helper class for {@link RefreshableService}.
 * <p/>
 * It is meant to be used in conjunction with {@link
 * RefreshableService#getContentSource(String)}.
 */
public final class ContentSource {

    /**
     * What the refreshRate is, in milliseconds. {@link RefreshableService#isRefreshNeeded(String, String)}
     * compares it with the time passed since the latest last_update value of the content; if the
     * difference is higher than the refreshRate, a refresh is needed.
     */
    public final long refreshRate;
    public final Uri uri;
    final RefreshableService service;

    /**
     * Starts empty. isRefreshNeededForKey builds its own projection and does not read this field.
     */
    public String[] projection;

    public ContentSource(RefreshableService service, long refreshRate, Uri uri) {
        this.service = service;
        this.refreshRate = refreshRate;
        this.uri = uri;
        this.projection = new String[0];
    }

}
