/*
 * Holds the hub id, public id and protected flag for a shared link under the PUBLIC_LINK type,
 * which needs no login; the constructor never sets data, so it starts null.
 */
package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

/**
 * Use this launch data to open the public link model.
 */
public class PublicLinkLaunchData extends LaunchData {

    public String hubId;
    public String publicId;
    public boolean isProtected;

    public OpenPublicLinkResponse data;

    public PublicLinkLaunchData(String hubId, String publicId, boolean isProtected) {
        super(LaunchType.PUBLIC_LINK);
        this.hubId = hubId;
        this.publicId = publicId;
        this.isProtected = isProtected;
    }

}
