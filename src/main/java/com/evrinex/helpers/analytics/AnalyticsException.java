/*
 * Error type for logError; the one-argument constructor prefixes its message with "_MANUAL: ".
 */
package com.evrinex.helpers.analytics;

public class AnalyticsException extends Exception {
    public AnalyticsException(String message) {
        super("_MANUAL: " + message);
    }

    public AnalyticsException(String message, String cause) {
        super(message + cause);
    }
}
