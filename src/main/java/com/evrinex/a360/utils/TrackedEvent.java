/*
 * Analytics exception type that only passes a message to its superclass.
 */
package com.evrinex.a360.utils;

import com.evrinex.helpers.analytics.AnalyticsException;

public final class TrackedEvent extends AnalyticsException {
    public TrackedEvent(final String msg) {
        super(msg);
    }
}
