/*
 * String keys for the timed sign-in and sign-up events; the private constructor keeps the class
 * from being instantiated.
 */
package com.evrinex.helpers.util.analytics;

/**
 * Names of the timed analytics events.
 */
public final class AnalyticsValues {

    public static final String sign_in_timed_event_key = "Sign In Duration";

    public static final String sign_up_timed_event_key = "Sign Up Duration";

    private AnalyticsValues() {
    }
}
