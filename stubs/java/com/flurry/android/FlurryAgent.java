/*
 * Tests read the public events and errors lists; every other call only sets static fields, the
 * Context arguments are ignored, and a timed event is merely flagged, whereas the Flurry agent
 * measures it until endTimedEvent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (com.flurry.android:analytics is not served by any
 * reachable registry). It sends nothing anywhere: it keeps the events, errors and user id it is
 * given in memory, counts the open sessions and, while event logging is on, writes each event to
 * the Android log at the chosen level.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /** One logged event: its name, its parameters (empty when none were given) and whether it is timed. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params;
            this.timed = timed;
        }
    }

    /** Every event logged so far, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** Every error reported so far, as "errorId: message". */
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    private static int logLevel = Log.WARN;
    private static boolean logEvents = false;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static String apiKey;
    private static int openSessions;
    private static String userId;

    private FlurryAgent() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogEvents(boolean log) {
        logEvents = log;
    }

    /**
     * On true, uncaught exceptions are kept as errors before the previous handler sees them; on
     * false, the previous handler is put back.
     */
    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        if (capture && previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            final Thread.UncaughtExceptionHandler next = previousHandler;
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    onError("uncaught", String.valueOf(error.getMessage()), error);
                    if (next != null) {
                        next.uncaughtException(thread, error);
                    }
                }
            });
        } else if (!capture && previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
        }
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Map<String, String> copy = parameters != null ? new HashMap<String, String>(parameters) : new HashMap<String, String>();
        events.add(new Event(eventName, copy, timed));
        if (logEvents) {
            Log.println(logLevel, TAG, eventName + " " + copy + (userId != null ? " user " + userId : ""));
        }
    }

    public static void logEvent(String eventName, boolean timed) {
        logEvent(eventName, null, timed);
    }

    public static void onError(String errorId, String message, Throwable error) {
        errors.add(errorId + ": " + message);
        Log.println(logLevel, TAG, errorId + ": " + message + (error != null ? " (" + error + ")" : ""));
    }
}
