/*
 * Maps a duration in seconds to a text range label whose upper bound is inclusive. The short scale
 * stops at "180+". The long scale reuses the short labels up to 180 seconds, then switches to
 * minute and hour ranges up to "48h+". Zero and negative values fall into "0-5".
 */
package com.evrinex.helpers.analytics;

public final class DurationBucket {
    public static String shortDurationBucket(long seconds) {
        String result;

        // Each limit is inclusive, so 5 gives "0-5" and 6 gives "5-10". The label "5-10" therefore
        // covers 6 through 10.
        if (seconds <= 5) {
            result = "0-5";
        } else if (seconds <= 10) {
            result = "5-10";
        } else if (seconds <= 15) {
            result = "10-15";
        } else if (seconds <= 30) {
            result = "15-30";
        } else if (seconds <= 45) {
            result = "30-45";
        } else if (seconds <= 60) {
            result = "45-60";
        } else if (seconds <= 90) {
            result = "60-90";
        } else if (seconds <= 120) {
            result = "90-120";
        } else if (seconds <= 180) {
            result = "120-180";
        } else {
            result = "180+";
        }

        return result;
    }

    public static String longDurationBucket(long seconds) {
        String result;

        // Delegating keeps both scales identical up to 180 seconds. For example, 200 gives
        // "3min-5min" and 7200 gives "1h-2h".
        if (seconds <= 180) {
            result = shortDurationBucket(seconds);
        } else if (seconds <= 300) {
            result = "3min-5min";
        } else if (seconds <= 600) {
            result = "5min-10min";
        } else if (seconds <= 900) {
            result = "10min-15min";
        } else if (seconds <= 1800) {
            result = "15min-30min";
        } else if (seconds <= 3600) {
            result = "30min-1h";
        } else if (seconds <= 7200) {
            result = "1h-2h";
        } else if (seconds <= 21600) {
            result = "2h-6h";
        } else if (seconds <= 43200) {
            result = "6h-12h";
        } else if (seconds <= 86400) {
            result = "12h-24h";
        } else if (seconds <= 172800) {
            result = "24h-48h";
        } else {
            result = "48h+";
        }

        return result;
    }
}
