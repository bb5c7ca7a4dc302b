/*
 * A plain holder of two parallel arrays: entries[i] is the label shown and entryValues[i] is the
 * matching value, so both arrays must have the same length.
 */
package com.evrinex.a360;

/**
 * The server environments the debug settings can switch between: display names and base urls.
 */
public final class AppConfig {

    public final CharSequence[] entries;
    public final CharSequence[] entryValues;

    public AppConfig(final CharSequence[] entries, final CharSequence[] entryValues) {
        this.entries = entries;
        this.entryValues = entryValues;
    }
}
