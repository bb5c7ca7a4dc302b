package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

/**
 * Use this launch data to open the public viewer model.
 */
public class PublicViewerLaunchData extends LaunchData {

    public String viewerId;
    public OpenPublicLinkResponse data;

    /**
     * Needs no login, and data starts null.
     */
    public PublicViewerLaunchData(String viewerId) {
        super(LaunchType.PUBLIC_VIEWER);
        this.viewerId = viewerId;
    }

}
