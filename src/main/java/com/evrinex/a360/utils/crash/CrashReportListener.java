/*
 * Supplies settings for HockeyApp crash reports. Crashes upload without asking the user. Each
 * report carries CrashReporter's static device and user ids, which are read at report time and
 * stay null until CrashReporter stores them, plus an optional description.
 */
package com.evrinex.a360.utils.crash;

import net.hockeyapp.android.CrashManagerListener;

public final class CrashReportListener extends CrashManagerListener {
    private String description = null;

    public CrashReportListener() {
        this(null);
    }

    public CrashReportListener(String description) {
        this.description = description;
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    @Override
    public String getContact() {
        return CrashReporter.deviceId;
    }

    @Override
    public String getUserID() {
        return CrashReporter.userId;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
