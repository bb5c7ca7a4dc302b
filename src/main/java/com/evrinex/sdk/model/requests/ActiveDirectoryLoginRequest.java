/*
 * Request body with one string, written by Jackson under the key "token". The constructor stores
 * it as given.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Single-sign-on body: the token the identity provider returned.
 */
public class ActiveDirectoryLoginRequest {

    @JsonProperty("token")
    public String token;

    public ActiveDirectoryLoginRequest(String token) {
        this.token = token;
    }
}
