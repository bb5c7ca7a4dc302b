/*
 * An immutable error value. Instances come only from createError, since the constructor is
 * private, and carry a code and optional details. A separate static method passes the crash-dump
 * folder on to native code.
 */
package com.evrinex.nwviewer;

/**
 * An error the native viewer reported, with its code and the details NwView gathered.
 */
public class NwViewerError {

    private final int mErrorCode;
    private final String mDetails;

    private NwViewerError(int errorCode, String details) {
        mErrorCode = errorCode;
        mDetails = details;
    }

    public static NwViewerError createError(int errorCode, String details) {
        return new NwViewerError(errorCode, details);
    }

    /**
     * Hands native code the folder where it writes its crash dumps.
     */
    public static void initializeBreakpad(String dumpDir) {
        nativeInitializeBreakpad(dumpDir);
    }

    private static native void nativeInitializeBreakpad(String dumpDir);

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDetails() {
        return mDetails;
    }

    @Override
    public String toString() {
        // Omits the details part when they are null: code 3 with details "io" gives "NwViewerError
        // 3: io", and without details gives "NwViewerError 3".
        return "NwViewerError " + mErrorCode + (mDetails != null ? ": " + mDetails : "");
    }
}
