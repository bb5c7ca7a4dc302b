/*
 * Sign-in body of two strings, serialized as user_id and password. The constructor does no
 * encoding of its own and stores both as given.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-in body: the user id and the RSA-encrypted password.
 */
public class LoginRequest {

    @JsonProperty("user_id")
    public String userId;
    @JsonProperty("password")
    public String password;

    public LoginRequest(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }
}
