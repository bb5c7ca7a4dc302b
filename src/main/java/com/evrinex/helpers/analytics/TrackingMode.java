/*
 * Integer constants for the mode argument of analytics events; logTimedEvent always uses MODE_ONE.
 */
package com.evrinex.helpers.analytics;

/**
 * Contains the tracking modes available
 */
public final class TrackingMode {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    private static final int[] values = {MODE_ONE, MODE_TWO};

    protected TrackingMode() {
    }
}
