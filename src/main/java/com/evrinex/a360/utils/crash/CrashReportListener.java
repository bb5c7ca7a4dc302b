package com.evrinex.a360.utils.crash;

import b.a.a.c_2;

/**
 * Its getters return the static ids from CrashReporter live, so ids set after construction are
 * still reported.
 */
public final class CrashReportListener extends c_2 {
    private String description = null;

    /**
     * Leaves the description null.
     */
    public CrashReportListener() {
        this(null);
    }

    public CrashReportListener(String description) {
        this.description = description;
    }

    @Override
    public boolean a() {
        // Always returns true, regardless of state.
        return true;
    }

    @Override
    public String b() {
        return CrashReporter.deviceId;
    }

    @Override
    public String c() {
        return CrashReporter.userId;
    }

    @Override
    public String d() {
        return description;
    }
}
