package com.evrinex.sdk.model.launch;

import android.os.Bundle;

import java.io.Serializable;

/**
 * An abstract class for all kind of launch data that should be passed to the activity via the launch intent.
 */
public abstract class LaunchData implements Serializable {

    /**
     * One key shared by toBundle, extractFromBundle and isLaunchDataExist. Data written under a
     * different key is not found.
     */
    public static final String INTENT_EXTRA_LAUNCH_DATA = "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA";

    public LaunchType launchType;

    public LaunchData(LaunchType launchType) {
        this.launchType = launchType;
    }

    /**
     * Extracts serializable launch data given in the intent's bundle.
     *
     * @param intentBundle Intent's extras (intent.getExtras())
     * @return LaunchData object with data specified on the intent
     */
    public static LaunchData extractFromBundle(Bundle intentBundle) {
        // A null bundle throws NullPointerException, and a value of another type under the key
        // throws ClassCastException. A missing key returns null, so check isLaunchDataExist first.
        return (LaunchData) intentBundle.getSerializable(LaunchData.INTENT_EXTRA_LAUNCH_DATA);
    }

    /**
     * Checks whether launch data exist in the given intent's bundle.
     *
     * @param intentBundle Intent's extras (intent.getExtras())
     * @return Flag whether given intent's data id exist in the intent extras.true if intent should be handled by SDK
     */
    public static boolean isLaunchDataExist(Bundle intentBundle) {
        return intentBundle != null && intentBundle.containsKey(LaunchData.INTENT_EXTRA_LAUNCH_DATA);
    }

    /**
     * Wraps this launch data into a bundle.
     *
     * @return A bundle with this launch data as serializable value.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The subclass fields are stored with this object, so each must be serializable or writing
        // the bundle fails.
        bundle.putSerializable(LaunchData.INTENT_EXTRA_LAUNCH_DATA, this);
        return bundle;
    }

    // * SDK intent data initiator types
// Every per task SDK use case should have its own type
// This is the type of the intent we can get as an intent extra, so the SDK will know it should handle it
    public enum LaunchType {

        OPEN_FILE(true),
        // Open a specific file located in a specific project
        OPEN_FILE_IN_FOLDER(true),
        SPECIFIC_HUB_ID(true),
        UPLOAD_FILE(true),

        PUBLIC_LINK(false),
        PUBLIC_VIEWER(false),
        EXTERNAL_LINK(false);

        /**
         * Read through isLoginMandatory. The file, hub and upload types require login, while the
         * public and external ones do not.
         */
        boolean mLoginNeeded;

        LaunchType(boolean loginNeeded) {
            mLoginNeeded = loginNeeded;
        }

        public final boolean isLoginMandatory() {
            return mLoginNeeded;
        }
    }
}
