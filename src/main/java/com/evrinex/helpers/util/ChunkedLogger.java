/*
 * Writes a long string to the Android log at DEBUG level as successive pieces of at most 4000
 * characters.
 */
package com.evrinex.helpers.util;

import android.util.Log;

import java.util.ArrayList;

public final class ChunkedLogger {
    /**
     * Logs the string in pieces of at most 4000 characters each.
     */
    public static void logLong(String tag, String str) {
        ArrayList<String> chunked = new ArrayList<>();
        int i;
        // For example, 8500 characters gives lastPos 2 and pieces 0–4000, 4000–8000 and 8000–8500.
        // Exactly 8000 characters, or an empty string, adds an empty final piece.
        int lastPos = str.length() / 4000;
        for (i = 0; i <= lastPos; i++) {
            int end = (i + 1) * 4000;
            if (end >= str.length()) {
                chunked.add(str.substring(i * 4000));
            } else {
                chunked.add(str.substring(i * 4000, end));
            }
        }
        for (String s : chunked) {
            Log.println(Log.DEBUG, tag, s);
        }
    }
}
