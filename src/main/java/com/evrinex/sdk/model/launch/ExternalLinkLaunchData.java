package com.evrinex.sdk.model.launch;

/**
 * Use this launch data to open external link.
 */
public class ExternalLinkLaunchData extends LaunchData {

    private final String externalLink;

    /**
     * Needs no login, since EXTERNAL_LINK is declared with loginNeeded false.
     */
    public ExternalLinkLaunchData(String externalLink) {
        super(LaunchType.EXTERNAL_LINK);
        this.externalLink = externalLink;
    }

    public String getExternalLink() {
        return externalLink;
    }

}
