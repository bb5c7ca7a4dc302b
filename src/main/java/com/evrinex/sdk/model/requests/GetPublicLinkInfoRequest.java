/*
 * Request body for reading a public link, serialized as public_link_id, hub_id and password. The
 * constructor stores all three as given and never rejects a null password.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Opens a public link: its id, the hub it belongs to and its password, if any.
 */
public class GetPublicLinkInfoRequest {

    @JsonProperty("public_link_id")
    public String publicLinkId;
    @JsonProperty("hub_id")
    public String hubId;
    @JsonProperty("password")
    public String password;

    public GetPublicLinkInfoRequest(String publicLinkId, String hubId, String password) {
        this.publicLinkId = publicLinkId;
        this.hubId = hubId;
        this.password = password;
    }
}
