/*
 * Static helpers that turn nullable millisecond timestamps into display text through Android's
 * DateUtils. formatDate builds the absolute form from flags; the other helpers either call it with
 * a fixed or passed-through withTime, or produce a relative span. Each returns "" for a null time
 * before any unboxing could throw.
 */
package com.evrinex.sdk.controller;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Turns the server's millisecond times into the text the lists, the info panel and the comments
 * show, in the device's locale. A missing time gives an empty text.
 */
public class DateFormatter {

    /**
     * The date, with the time of day when withTime is set.
     */
    public static String formatDate(Context context, Long timeMs, boolean withTime) {
        if (timeMs == null) {
            return "";
        }
        // Date with year and abbreviated month; adding FORMAT_SHOW_TIME puts the time of day with
        // it, both laid out by the device locale.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (withTime) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, timeMs, flags);
    }

    public static String formatDate(Context context, Long timeMs) {
        return formatDate(context, timeMs, false);
    }

    /**
     * The time of an activity entry or one of its comments: date and time of day.
     */
    public static String format(Context context, Long timeMs) {
        return formatDate(context, timeMs, true);
    }

    /**
     * How long ago a viewer comment was made, e.g. "5 minutes ago".
     */
    public static String formatCommentDate(Context context, Long timeMs) {
        if (timeMs == null) {
            return "";
        }
        // MINUTE_IN_MILLIS is the smallest unit reported, so a comment 30 seconds old reads as 0
        // minutes ago, and a time in the future reads as in N minutes.
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Same as formatDate with the caller's withTime; context is passed through for the locale.
     */
    public static String formatReplyDate(Context context, Long timeMs, boolean withTime) {
        return formatDate(context, timeMs, withTime);
    }
}
