package com.evrinex.sdk.model.launch;

/**
 * Use this launch data to open the hubs list activity.
 */
public class HubLaunchData extends LaunchData {

    public final String hubId;

    /**
     * Lets subclasses set their own launch type while still carrying the hub id.
     */
    public HubLaunchData(LaunchType launchType, String hubId) {
        super(launchType);
        this.hubId = hubId;
    }

    public HubLaunchData(String hubId) {
        super(LaunchType.SPECIFIC_HUB_ID);
        this.hubId = hubId;
    }

}
