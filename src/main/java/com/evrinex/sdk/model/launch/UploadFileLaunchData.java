package com.evrinex.sdk.model.launch;

/**
 * Use this launch data to upload file
 */
public class UploadFileLaunchData extends LaunchData {

    /**
     * Carries only the type, and UPLOAD_FILE requires login.
     */
    public UploadFileLaunchData() {
        super(LaunchType.UPLOAD_FILE);
    }

}
