/*
 * Request body with one primitive boolean under "downloadable". Because it is primitive, the body
 * always carries true or false.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Public link settings: whether the linked file may be downloaded.
 */
public class EditPublicLinkRequest {

    @JsonProperty("downloadable")
    public boolean downloadable;

    public EditPublicLinkRequest(boolean downloadable) {
        this.downloadable = downloadable;
    }
}
